/*
 * Click handler for one book row in the book discussion list: it opens the book detail screen and
 * passes the row's bigbookid under the "bigBookId" extra.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.bean.DiscussBookListBean;

class BookItemClickListener implements View.OnClickListener {
    final DiscussBookActivity.BookAdapter owner;
    /**
     * Bound at construction, so each row's listener carries its own book.
     */
    private final DiscussBookListBean bookBean;

    BookItemClickListener(DiscussBookActivity.BookAdapter bookAdapter, DiscussBookListBean discussBookListBean) {
        owner = bookAdapter;
        bookBean = discussBookListBean;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.activity, BookDetailActivity.class);
        intent.putExtra("bigBookId", bookBean.bigbookid);
        owner.activity.startActivity(intent);
    }
}
