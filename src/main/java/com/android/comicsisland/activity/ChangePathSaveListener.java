/*
 * Saves the typed download path by calling PrefsUtil.transferFile with the current path, mode 0
 * and the activity's haveDown value.
 */
package com.android.comicsisland.activity;

import android.view.View;

import com.android.comicsisland.tools.PrefsUtil;

class ChangePathSaveListener implements View.OnClickListener {
	final ChangePathActivity activity;

	ChangePathSaveListener(ChangePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrefsUtil.transferFile(activity.activity, activity.pathView.getText().toString(), activity.path,0,activity.haveDown);
	}
	
}
