/*
 * Keeps the reading scale preference in step with its switch. Checked stores fitXY as true and
 * shows the fitXY label in scaleTypeText. Unchecked stores false and shows the fitCenter label.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

class FitXYSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;

	 
	FitXYSwitchListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			activity.putPreferenceBoolean("fitXY", true);
			activity.scaleTypeText.setText(activity.getString(R.string.read_fitXY));
		} else {
			activity.putPreferenceBoolean("fitXY", false);
			activity.scaleTypeText.setText(activity.getString(R.string.read_fitCenter));
		}
	}

}
