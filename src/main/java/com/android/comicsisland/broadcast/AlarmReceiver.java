/*
 * Handles a timer broadcast. When a signed-in user's uid is known and FollowUtils reports flag
 * "2007" set for that uid, the flag is cleared and an EventMessage tagged with this class name and
 * EVENT_TYPE is posted on the default EventBus.
 */
package com.android.comicsisland.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.AppConfig;

import de.greenrobot.event.EventBus;

/**
 * 定时器广播
 *
 */

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    /**
     * Event type carried by the EventMessage that onReceive posts; subscribers can match on it
     * together with the TAG sender.
     */
    public static final int EVENT_TYPE = 1;

    /** The notification manager AlarmClockService clears the alarm's notification (101) with. */
    public static NotificationManager mManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            if (AppConfig.userInfo != null && AppConfig.userInfo.uid != null) {
                String key = AppConfig.userInfo.uid;
                if (FollowUtils.isFlagSet(context, key, "2007")) {
                    // Clearing comes before the post, so subscribers run after the flag has been
                    // reset.
                    FollowUtils.clearFlag(context, key, "2007");
                    EventBus.getDefault().post(new EventMessage(TAG, EVENT_TYPE, null));
                }
            }
        }
    }

}
