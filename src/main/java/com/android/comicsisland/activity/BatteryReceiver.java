/*
 * Listens for battery-change broadcasts and shows the charge as a percentage in the reader's
 * status text. The raw level and scale are kept in the activity's lastPosition and pendingPosition
 * fields.
 */
package com.android.comicsisland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver {
    final ComicPortraitViewActivity activity;

    BatteryReceiver(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            activity.lastPosition = intent.getIntExtra("level", 0);
            activity.pendingPosition = intent.getIntExtra("scale", 100);
            if (activity.systemInfoText != null) {
                // Integer math gives level*100/scale, so level 37 with scale 50 gives 3700/50 =
                // 74%. The text is skipped while the view is null.
                activity.systemInfoText.setText(activity.getString(R.string.read_battery) + (activity.lastPosition * 100) / activity.pendingPosition + "%");
            }
        }
    }
}
