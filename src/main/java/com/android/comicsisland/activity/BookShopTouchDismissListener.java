/*
 * Closes the bookshop action popup on any touch of the bound view, if the popup is showing.
 */
package com.android.comicsisland.activity;

import android.view.MotionEvent;
import android.view.View;

class BookShopTouchDismissListener implements View.OnTouchListener {
	final BookShopActivity activity;

	BookShopTouchDismissListener(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.actionPopup.isShowing()) {
			activity.actionPopup.dismiss();
		}
		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}

	
}
