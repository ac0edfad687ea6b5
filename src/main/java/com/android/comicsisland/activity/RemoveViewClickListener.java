package com.android.comicsisland.activity;

import android.view.View;
import android.widget.ImageView;

class RemoveViewClickListener implements View.OnClickListener {
  final ShowLeftViewClickListener owner;
  
  private final ImageView imageView;
  
  RemoveViewClickListener(ShowLeftViewClickListener paramShowLeftViewClickListener, ImageView paramImageView) {
    this.owner = paramShowLeftViewClickListener;
    this.imageView = paramImageView;
  }
  
  /**
   * Removes only the overlay this listener was created with; any others stay in place.
   */
  public void onClick(View paramView) {
    this.owner.activity.readInfoLayout.removeView(this.imageView);
  }
}
