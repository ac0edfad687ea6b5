/*
 * Stores the updataToast preference from its switch. Turning it off also unregisters from Mi push,
 * while turning it on here does not register again.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

import com.xiaomi.mipush.sdk.MiPushClient;

class UpdateToastSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;

	 
	UpdateToastSwitchListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		 activity.putPreferenceBoolean("updataToast", isChecked);
		 if (!isChecked) {
			MiPushClient.unregisterPush(activity);
		 }
	}

}
