/*
 * Closes the path-change screen when the bound view is clicked, by finishing its activity.
 */
package com.android.comicsisland.activity;

import android.view.View;

class ChangePathCloseListener implements View.OnClickListener {
	final ChangePathActivity activity;

	ChangePathCloseListener(ChangePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
