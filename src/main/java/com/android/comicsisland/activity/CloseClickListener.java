/*
 * Click handler that finishes the given delivery-method activity, closing that screen.
 */
package com.android.comicsisland.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final DeliverMethodActivity activity;

	CloseClickListener(DeliverMethodActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
