/*
 * Mirrors the shake switch into the boolean preference shake. It also shows the on or off label in
 * shakeText, so the stored value and the visible text change together.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

class ShakeSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;

	 
	ShakeSwitchListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			activity.putPreferenceBoolean("shake", true);
			activity.shakeText.setText(activity
					.getString(R.string.set_shake_on));
		} else {
			activity.putPreferenceBoolean("shake", false);
			activity.shakeText.setText(activity
					.getString(R.string.set_shake_off));
		}
	}

}
