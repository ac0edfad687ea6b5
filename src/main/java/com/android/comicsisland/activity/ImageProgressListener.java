/*
 * Shows image download progress on the activity's progress bar, but only while the second loading
 * view is visible.
 */
package com.android.comicsisland.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

class ImageProgressListener implements ImageLoadingProgressListener {
  final ComicLandscapeViewActivity activity;
  
  ImageProgressListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onProgressUpdate(String imageUri, View view, int current, int total) {
    try {
      if (this.activity.loadingView2 != null && this.activity.loadingView2.getVisibility() == View.VISIBLE) {
        int percent = 0;
        // A zero total leaves percent at 0, which avoids dividing by zero. The bar gets percent
        // times 10, so 300 of 600 gives 500.
        if (total != 0)
          percent = current * 100 / total; 
        this.activity.loadProgress.setProgress(percent * 10);
      } 
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
  }
}
