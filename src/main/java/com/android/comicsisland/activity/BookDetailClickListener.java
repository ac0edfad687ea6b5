/*
 * Click handler that opens the book detail screen. It always passes the same fixed bigBookId,
 * whatever book is being read.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

class BookDetailClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  BookDetailClickListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    Intent intent = new Intent(this.activity, BookDetailActivity.class);
    intent.putExtra("bigBookId", "24081");
    this.activity.startActivity(intent);
  }
}
