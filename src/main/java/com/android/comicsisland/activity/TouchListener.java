package com.android.comicsisland.activity;

import android.view.MotionEvent;

import com.android.comicsisland.widget.TapImageView;

class TouchListener implements TapImageView.OnTouchEventListener {
  final ComicLandscapeViewActivity.PageAdapter holder;
  
  TouchListener(ComicLandscapeViewActivity.PageAdapter paramPageAdapter) {
    this.holder = paramPageAdapter;
  }
  
  @Override
  public void onTouch(MotionEvent paramMotionEvent) {
    this.holder.activity.handleTapZone(paramMotionEvent);
  }
}
