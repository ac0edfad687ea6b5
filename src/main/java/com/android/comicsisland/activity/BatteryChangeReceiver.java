/*
 * Shows battery charge as a percentage in the landscape reader's info text whenever a
 * battery-change broadcast arrives, keeping the raw level and scale in the activity's lastIndex
 * and pageOffset fields.
 */
package com.android.comicsisland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryChangeReceiver extends BroadcastReceiver {
	final ComicLandscapeViewActivity activity;

	BatteryChangeReceiver(ComicLandscapeViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other broadcasts delivered to this receiver are ignored.
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			activity.lastIndex = intent.getIntExtra("level", 0);
			activity.pageOffset = intent.getIntExtra("scale", 100);
			if (null != activity.systemInfoText) {
				// Multiplying before dividing keeps integer precision: level 45, scale 50 gives
				// 4500/50 = 90%. The text is skipped while the view is null.
				activity.systemInfoText.setText(activity.getResources().getString(R.string.read_battery)+ 
									activity.lastIndex*100/activity.pageOffset + "%");
			}
		}
	}

}
