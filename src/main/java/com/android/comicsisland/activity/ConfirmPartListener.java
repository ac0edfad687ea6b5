/*
 * Positive button of a SourcePartActivity dialog. It dismisses the dialog first, then opens the
 * comic viewer for the PartInfoBean captured when this listener was built.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

import com.android.comicsisland.bean.PartInfoBean;

class ConfirmPartListener implements DialogInterface.OnClickListener {

	final SourcePartActivity activity;
	private final PartInfoBean data;

	 
	ConfirmPartListener(SourcePartActivity activity,
			PartInfoBean data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.openComicView(data);
	}

}
