/*
 * Negative button of the exit prompt in TabSelectActivity. Dismissing the dialog keeps the app and
 * its polling service running.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class ExitAppCancelListener implements
		DialogInterface.OnClickListener {

	final TabSelectActivity activity;

	 
	ExitAppCancelListener(TabSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
