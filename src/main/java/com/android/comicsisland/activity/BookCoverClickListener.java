/*
 * Gives one bean of the book discussion list a click handler that starts BookDetailActivity with
 * the bean's bigbookid; it starts from the tapped view's context.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.bean.DiscussBookListBean;

/**
 * A book cover in the book discussion list: opens the book's detail screen.
 */
class BookCoverClickListener implements View.OnClickListener {
	final DiscussBookActivity.BookAdapter owner;
	private final DiscussBookListBean bean;

	BookCoverClickListener(DiscussBookActivity.BookAdapter bookAdapter, DiscussBookListBean bean) {
		owner = bookAdapter;
		this.bean = bean;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(view.getContext(), BookDetailActivity.class);
		// The "bigBookId" key is the same one BookRackActivity.openBookDetail puts for
		// BookDetailActivity.
		intent.putExtra("bigBookId", bean.bigbookid);
		view.getContext().startActivity(intent);
	}
}
