/*
 * Moves the bookshop view pager to the page given by each message's what field, so what 2 shows
 * page 2.
 */
package com.android.comicsisland.activity;

import android.os.Handler;
import android.os.Message;

class BookShopPageHandler extends Handler {
	final BookShopActivity activity;

	BookShopPageHandler(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive while the pager is null are skipped.
		if (null != activity.viewPager) {
			activity.viewPager.setCurrentItem(msg.what);
		}
		super.handleMessage(msg);
	}
}
