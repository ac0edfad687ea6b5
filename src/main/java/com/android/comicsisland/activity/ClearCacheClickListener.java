/*
 * Asks for confirmation before clearing caches. A click shows an AlertDialog whose positive button
 * hands off to ClearCacheConfirmListener, which does the deletion, and whose negative button goes
 * to ClearCacheCancelListener.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.view.View;

class ClearCacheClickListener implements View.OnClickListener {

	final SoftSettingActivity activity;

	 
	ClearCacheClickListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity.context);
		// setCancelable(false) stops back presses and outside taps from closing the prompt, so
		// only one of the two buttons can end it.
		builder.setMessage(
				activity.getResources().getString(R.string.clean_cache))
				.setCancelable(false)
				.setPositiveButton(
						activity.getResources().getString(R.string.bookrack_sure),
						new ClearCacheConfirmListener(this)) 
				.setNegativeButton(
						activity.getResources().getString(R.string.cancle),
						new ClearCacheCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

}
