/*
 * Keeps the volume boolean preference and the volumeText label in step with the switch, showing
 * the shared on and off strings also used by the shake setting.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

class VolumeSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;

	 
	VolumeSwitchListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			activity.putPreferenceBoolean("volume", true);
			activity.volumeText.setText(activity.getString(R.string.set_shake_on));
		} else {
			activity.putPreferenceBoolean("volume", false);
			activity.volumeText.setText(activity.getString(R.string.set_shake_off));
		}
	}

}
