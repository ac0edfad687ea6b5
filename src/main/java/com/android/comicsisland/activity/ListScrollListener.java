package com.android.comicsisland.activity;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
  final ComicLandscapeViewActivity activity;
  
  int firstVisible = 0;
  
  ListScrollListener(ComicLandscapeViewActivity paramComicLandscapeViewActivity) {
    this.activity = paramComicLandscapeViewActivity;
  }
  
  /**
   * State 0 is idle: offset past the last page loads the next part, and offset 0 loads the
   * previous one. State 2 is fling.
   */
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
    if (paramInt == 0)
      if (this.activity.offset > this.activity.pages.size()) {
        this.activity.loadNextPart();
      } else if (this.activity.offset == 0) {
        this.activity.loadPrevPart();
      }  
    if (paramInt == 2) {
      if (this.activity.menuView != null)
        this.activity.menuView.setVisibility(4); 
      if (this.activity.systemInfoLayout != null)
        this.activity.systemInfoLayout.setVisibility(0); 
      this.activity.refreshAdVisibility();
    } 
  }
  
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
    // offset is the last visible position; for example, first 3 with 2 visible gives 4.
    this.activity.offset = paramInt1 + paramInt2 - 1;
    // At the top with two rows visible, offset is forced to 0, so stopping there loads the
    // previous part.
    if (this.activity.offset == 1 && paramInt1 == 0)
      this.activity.offset = 0; 
    // Page tracking pauses while loading, so a part switch does not overwrite pagePosition.
    if (!this.activity.loading) {
      this.firstVisible = this.activity.readList.getFirstVisiblePosition();
      if (this.activity.pagePosition != this.firstVisible) {
        this.activity.pagePosition = this.firstVisible;
        paramInt1 = this.activity.getCurrentPage();
        this.activity.progressText.setText(new StringBuilder(String.valueOf(paramInt1)).append("/").append(this.activity.pages.size()).toString());
      } 
    } 
  }
}
