/*
 * Click handler for a page row's retry control. It asks the activity to load that page's image
 * again into the same row views. It uses the position and view holder captured when the row was
 * bound.
 */
package com.android.comicsisland.activity;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity.PageAdapter holder;
  
  private final int position;
  
  private final ComicLandscapeViewActivity.PageAdapter.PageViewHolder info;
  
  ItemClickListener(ComicLandscapeViewActivity.PageAdapter adapter, int position, ComicLandscapeViewActivity.PageAdapter.PageViewHolder viewHolder) {
    this.holder = adapter;
    this.position = position;
    this.info = viewHolder;
  }
  
  public void onClick(View view) {
    this.holder.activity.loadPageImage(this.position, this.info.image, this.info.pageNo, this.info.failText, this.info.refreshButton);
  }
}
