/*
 * Writes the switch state to preference file isTip under key tip through PrefsUtil, with no label
 * to update, unlike FitXYSwitchListener or ShakeSwitchListener.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

import com.android.comicsisland.tools.PrefsUtil;

class TipSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;

	 
	TipSwitchListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		PrefsUtil.putValue(activity.context,
				"isTip", "tip", isChecked);
	}

}
