/*
 * Negative button of the clear-cache confirmation. It cancels the dialog, so no cache directory is
 * touched.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class ClearCacheCancelListener implements DialogInterface.OnClickListener {


	final ClearCacheClickListener parent;

	 
	ClearCacheCancelListener(ClearCacheClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
