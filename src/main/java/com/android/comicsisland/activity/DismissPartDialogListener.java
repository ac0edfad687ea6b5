/*
 * Dialog button handler for SourcePartActivity that just dismisses the dialog without opening the
 * part, unlike ConfirmPartListener.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class DismissPartDialogListener implements DialogInterface.OnClickListener {

	final SourcePartActivity activity;

	 
	DismissPartDialogListener(SourcePartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
