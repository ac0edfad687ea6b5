/*
 * Handles taps on a shelf row's book grid. The row index comes from the grid's tag; any cell but
 * the last opens that book's detail screen, and the last "more" cell opens the row's own target
 * through openTarget.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.bean.BookShopBean;

/**
 * 监听:书籍详情，其他
 *
 */
 class GridItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	private final BookShopBean book;
	final BookShopListAdapter adapter;

	GridItemClickListener(BookShopListAdapter adapter, BookShopBean book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int row = (Integer) parent.getTag();
		// book and the bean at row are the same object, since getView builds this listener from
		// books.get(p) and tags the grid with p.
		if (position != book.list.size() - 1) {
			Intent intent = new Intent(adapter.context, BookDetailActivity.class);
			intent.putExtra("bigBookId", adapter.books.get(row).list.get(position).bigbookid);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.context.startActivity(intent);
		} else {
			adapter.openTarget(adapter.books.get(row));
		}
	}
}
