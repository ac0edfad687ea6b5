/*
 * Closes the bookshop toast screen when the bound view is clicked, by finishing its activity.
 */
package com.android.comicsisland.activity;

import android.view.View;

class BookShopToastCloseListener implements View.OnClickListener {
	final BookShopToastActivity activity;

	BookShopToastCloseListener(BookShopToastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
