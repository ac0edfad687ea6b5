/*
 * Saves the readpreset boolean when its switch flips and writes the on or off label into the
 * TextView passed in, rather than into an activity field as ShakeSwitchListener does.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;
import android.widget.TextView;

class ReadPresetSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;
	private final TextView textView;

	 
	ReadPresetSwitchListener(SoftSettingActivity activity,
			TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
	
		if(isChecked){
			activity.putPreferenceBoolean("readpreset", true);
			textView.setText(R.string.set_shake_on);
		}else{
			activity.putPreferenceBoolean("readpreset", false);
			textView.setText(R.string.set_shake_off);
		}
	}

}
