/*
 * Listens for the bookshop popup closing; onDismiss is empty, so dismissal triggers no action.
 */
package com.android.comicsisland.activity;

import android.widget.PopupWindow;

class BookShopPopupDismissListener implements PopupWindow.OnDismissListener {
	final BookShopActivity activity;

	BookShopPopupDismissListener(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
	}

	
}
