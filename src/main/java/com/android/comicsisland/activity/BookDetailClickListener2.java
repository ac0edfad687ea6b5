/*
 * Opens BookDetailActivity for a fixed big-book id passed as a string extra, whatever book is
 * currently being read.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

class BookDetailClickListener2 implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    BookDetailClickListener2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("bigBookId", "24081");
        activity.startActivity(intent);
    }
}
