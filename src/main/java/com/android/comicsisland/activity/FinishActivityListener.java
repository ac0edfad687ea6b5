/*
 * Click handler that closes the settings activity by calling finish on it.
 */
package com.android.comicsisland.activity;

import android.view.View;

class FinishActivityListener implements View.OnClickListener {

	final SoftSettingActivity activity;

	 
	FinishActivityListener(SoftSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
