/*
 * Click handler on the guide overlay image. A tap removes that image from the reading layout,
 * reaching the activity through its ShowLeftViewClickListener owner.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.ImageView;

class RemoveViewClickListener implements View.OnClickListener {
  final ShowLeftViewClickListener owner;
  
  private final ImageView imageView;
  
  RemoveViewClickListener(ShowLeftViewClickListener owner, ImageView imageView) {
    this.owner = owner;
    this.imageView = imageView;
  }
  
  public void onClick(View view) {
    this.owner.activity.readInfoLayout.removeView(this.imageView);
  }
}
