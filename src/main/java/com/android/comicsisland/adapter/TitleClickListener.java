/*
 * Sends a tap on a shelf row's vertical title to BookShopListAdapter.openTarget with the book
 * bound at creation, the same target the row's arrow opens.
 */
package com.android.comicsisland.adapter;

import android.view.View;

import com.android.comicsisland.bean.BookShopBean;

/**
 * 监听:标题
 *
 */
 class TitleClickListener implements android.view.View.OnClickListener {
	private final BookShopBean book;
	final BookShopListAdapter adapter;

	TitleClickListener(BookShopListAdapter bookshoplistadapter, BookShopBean vo) {
		adapter = bookshoplistadapter;
		book = vo;
	}

	@Override
	public void onClick(View view) {
		adapter.openTarget(book);
	}
}
