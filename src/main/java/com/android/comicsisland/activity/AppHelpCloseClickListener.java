/*
 * Closes the help screen: a click on the view this listener is set on finishes the help activity.
 */
package com.android.comicsisland.activity;

import android.view.View;

class AppHelpCloseClickListener implements View.OnClickListener {
	final AppHelpActivity activity;

	AppHelpCloseClickListener(AppHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
