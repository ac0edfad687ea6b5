/*
 * Stores the screen orientation preference as a string. Checked saves "portrait", unchecked saves
 * "landscape", and screenSettingText is set to the matching label in the same step.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

class OrientationSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;

	 
	OrientationSwitchListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			activity.putPreferenceString("orientation", "portrait");
			activity.screenSettingText.setText(activity.getString(R.string.portrait_button));
		} else {
			activity.putPreferenceString("orientation", "landscape");
			activity.screenSettingText.setText(activity.getString(R.string.land_button));
		}
	}

}
