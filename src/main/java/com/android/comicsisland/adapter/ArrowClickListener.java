/*
 * Sends a tap on a shelf row's arrow to BookShopListAdapter.openTarget with the book bound when
 * getView created this listener, so recycled rows open the right target.
 */
package com.android.comicsisland.adapter;

import android.view.View;

import com.android.comicsisland.bean.BookShopBean;

/**
 * 监听:末尾按钮
 *
 */
 class ArrowClickListener implements android.view.View.OnClickListener {
	private final BookShopBean book;
	final BookShopListAdapter adapter;

	ArrowClickListener(BookShopListAdapter adapter, BookShopBean book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public void onClick(View view) {
		adapter.openTarget(book);
	}
}
