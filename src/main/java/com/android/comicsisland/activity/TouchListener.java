/*
 * Forwards each touch event from a page's TapImageView to the activity's handleTapZone, reaching
 * it through the PageAdapter that holds this listener.
 */
package com.android.comicsisland.activity;

import android.view.MotionEvent;

import com.android.comicsisland.widget.TapImageView;

class TouchListener implements TapImageView.OnTouchEventListener {
  final ComicLandscapeViewActivity.PageAdapter holder;
  
  TouchListener(ComicLandscapeViewActivity.PageAdapter holder) {
    this.holder = holder;
  }
  
  @Override
  public void onTouch(MotionEvent event) {
    this.holder.activity.handleTapZone(event);
  }
}
