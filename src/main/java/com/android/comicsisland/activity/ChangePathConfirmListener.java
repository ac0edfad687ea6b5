/*
 * Confirms a new download path. If the typed path differs from the activity's current path,
 * PrefsUtil.transferFile is called with both paths, mode 1 and the activity's haveDown value.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.tools.PrefsUtil;

class ChangePathConfirmListener implements View.OnClickListener {
	final ChangePathActivity activity;

	ChangePathConfirmListener(ChangePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// If the typed path equals the current one, only changepath_curr is shown.
		if (activity.path==activity.pathView.getText().toString() || activity.path.equals(activity.pathView.getText().toString())) {
			Toast.makeText(activity, activity.getString(R.string.changepath_curr), Toast.LENGTH_SHORT).show();
		} else {
			// Passes 1 where the save button passes 0; the typed path comes before the current
			// one.
			PrefsUtil.transferFile(activity.activity, activity.pathView.getText().toString(), activity.path,1,activity.haveDown); 
		}
	}
	
}
