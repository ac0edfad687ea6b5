/*
 * Maps the hand-habit switch to the string preference lhhabit. Checked stores "right", unchecked
 * stores "left", and leftRightText shows the matching label, so after each toggle the stored value
 * and the label agree.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

class LeftHandSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;

	 
	LeftHandSwitchListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			activity.putPreferenceString("lhhabit", "right");
			activity.leftRightText.setText(activity.getResources().getString(R.string.rigth_button));
		} else {
			activity.putPreferenceString("lhhabit", "left");
			activity.leftRightText.setText(activity.getResources().getString(R.string.left_button));
		}
	}

}
