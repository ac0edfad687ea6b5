/*
 * Click handler on the settings screen that only dismisses the Dialog given at construction; the
 * activity reference plays no part in the click.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

	final SoftSettingActivity activity;
	private final Dialog dialog;

	 
	DismissDialogListener(SoftSettingActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
