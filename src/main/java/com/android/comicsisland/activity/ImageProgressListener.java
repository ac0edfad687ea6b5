package com.android.comicsisland.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

class ImageProgressListener implements ImageLoadingProgressListener {
  final ComicLandscapeViewActivity activity;
  
  ImageProgressListener(ComicLandscapeViewActivity paramComicLandscapeViewActivity) {
    this.activity = paramComicLandscapeViewActivity;
  }
  
  /**
   * Example: 512 of 1024 bytes gives 50 percent, set as 500, so the bar counts tenths of a percent
   * in whole-percent steps.
   */
  public void onProgressUpdate(String paramString, View paramView, int paramInt1, int paramInt2) {
    try {
      if (this.activity.loadingView2 != null && this.activity.loadingView2.getVisibility() == 0) {
        int i = 0;
        // A zero total leaves the progress at 0 instead of dividing by zero.
        if (paramInt2 != 0)
          i = paramInt1 * 100 / paramInt2; 
        this.activity.loadProgress.setProgress(i * 10);
      } 
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
  }
}
