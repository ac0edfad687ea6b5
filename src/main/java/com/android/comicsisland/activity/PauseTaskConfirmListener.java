/*
 * Positive button of the pause-downloads prompt. After cancelling the dialog, it starts the
 * DownloadService action with a type extra of 12.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.content.Intent;

class PauseTaskConfirmListener implements DialogInterface.OnClickListener {


	final WifiSwitchListener parent;

	 
	PauseTaskConfirmListener(WifiSwitchListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
		intent.putExtra("type", 12);
		// setPackage limits the intent to this app's own package, which newer Android versions
		// require before startService accepts an intent that names only an action.
		intent.setPackage(parent.activity.getPackageName());
		parent.activity.startService(intent);
	}

}
