/*
 * Cancel button handler for the download path dialog built by ChangePathClickListener. A click
 * only dismisses that dialog and leaves the stored path unchanged.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.view.View;

class CancelChangePathListener implements View.OnClickListener {

	final ChangePathClickListener parent;
	private final Dialog dialog;

	 
	CancelChangePathListener(ChangePathClickListener parent, Dialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
