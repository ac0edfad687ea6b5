/*
 * Listens for a broadcast whose "action" extra equals com.getui.gis.action.GIUID_GENERATED,
 * ignoring case, logs the "giuid" extra and saves it through SpUtils under this class's simple
 * name, keyed by the device id.
 */
package com.android.comicsisland.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.prefs.SpUtils;

/**
 * 接收个推GInsight的giuid生成事件
 */
public class GInsightEventReceiver extends BroadcastReceiver {
    public static final String TAG = GInsightEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            // TextUtils.isEmpty covers null, so broadcasts without the action extra are ignored.
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.getui.gis.action.GIUID_GENERATED")) {
                String giuid = intent.getStringExtra("giuid");
                Log.i(TAG, "giuid = " + giuid);
                SpUtils.save(context, GInsightEventReceiver.class.getSimpleName(), DeviceUtils.getDeviceId(context), giuid);
            }
        }
    }
}
