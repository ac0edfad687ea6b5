/*
 * Saves the wifi-only download preference whenever its switch changes. When the switch is turned
 * on while a non-wifi network is active, it asks whether to pause current downloads.
 * PauseTaskConfirmListener handles a pause and PauseTaskCancelListener handles keeping the
 * downloads.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.android.comicsisland.tools.NetworkState;
import com.android.comicsisland.tools.PrefsUtil;

class WifiSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SoftSettingActivity activity;

	 
	WifiSwitchListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		
		// The preference is stored before the network check, so cancelling the prompt still leaves
		// wifi-only enabled.
		PrefsUtil.putValue(activity.context,
				"isWifi", "wifi", isChecked);
		//当用户勾选仅WIFI下载，而当前使用的是非WIFI网络时，提示暂停下载任务
		if (isChecked && !NetworkState.networkType.equals("notavailable") && !NetworkState.networkType.equals("wifi")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity.context);
			// Not cancelable, so the prompt ends only through one of its two buttons, pausing the
			// downloads or keeping them.
			builder.setMessage(activity.getString(R.string.pause_task))
					.setCancelable(false)
					.setPositiveButton(
							activity.getString(R.string.pause_task_yes),
							new PauseTaskConfirmListener(this))
					.setNegativeButton(activity.getString(R.string.cancle),
							new PauseTaskCancelListener(this));
			builder.create().show();
		}
	}

}
