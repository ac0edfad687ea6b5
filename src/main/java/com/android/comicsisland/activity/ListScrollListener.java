/*
 * Scroll listener for the reader list. onScroll keeps the activity's offset and page position
 * current. When scrolling stops, onScrollStateChanged uses that offset to load the next or
 * previous part. A fling hides the menu.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
  final ComicLandscapeViewActivity activity;
  
  int firstVisible = 0;
  
  ListScrollListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == SCROLL_STATE_IDLE)
      if (this.activity.offset > this.activity.pages.size()) {
        this.activity.loadNextPart();
      } else if (this.activity.offset == 0) {
        this.activity.loadPrevPart();
      }  
    if (scrollState == SCROLL_STATE_FLING) {
      if (this.activity.menuView != null)
        this.activity.menuView.setVisibility(View.INVISIBLE); 
      if (this.activity.systemInfoLayout != null)
        this.activity.systemInfoLayout.setVisibility(View.VISIBLE); 
      this.activity.refreshAdVisibility();
    } 
  }
  
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Offset is the index of the last visible row; first 3 with 2 visible gives 4.
    this.activity.offset = firstVisibleItem + visibleItemCount - 1;
    // With only rows 0 and 1 visible the offset would be 1, so it is forced to 0 and the top
    // counts as reached.
    if (this.activity.offset == 1 && firstVisibleItem == 0)
      this.activity.offset = 0; 
    // Page position and counter text stay unchanged while a part is loading.
    if (!this.activity.loading) {
      this.firstVisible = this.activity.readList.getFirstVisiblePosition();
      if (this.activity.pagePosition != this.firstVisible) {
        this.activity.pagePosition = this.firstVisible;
        this.activity.progressText.setText(this.activity.getCurrentPage() + "/" + this.activity.pages.size());
      } 
    } 
  }
}
