/*
 * Negative button of the pause-downloads prompt from WifiSwitchListener. Cancelling keeps
 * downloads running, and the wifi-only preference stays saved.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class PauseTaskCancelListener implements DialogInterface.OnClickListener {


	final WifiSwitchListener parent;

	 
	PauseTaskCancelListener(WifiSwitchListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
