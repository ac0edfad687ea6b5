/*
 * Image loading callback for one page row of the reader list. On failure it shows the row's error
 * text. On success it clears the activity's loading view, hides the retry button and sizes the row
 * to the bitmap height. It then starts loading the next page so that page is cached ahead.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

class ImageLoadListener extends SimpleImageLoadingListener {
  final ComicLandscapeViewActivity activity;
  
  private final TextView errorText;
  
  private final Button failedRefreshBtn;
  
  private final TextView image;
  
  private final int pageno;
  
  ImageLoadListener(ComicLandscapeViewActivity activity, TextView errorText, Button failedRefreshBtn, TextView image, int pageno) {
    this.activity = activity;
    this.errorText = errorText;
    this.failedRefreshBtn = failedRefreshBtn;
    this.image = image;
    this.pageno = pageno;
  }
  
  public void onLoadingStarted(String imageUri, View view) {}
  
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    // The error text may be null, so it is checked first; the retry button is left as it is on
    // failure.
    if (this.errorText != null)
      this.errorText.setVisibility(View.VISIBLE); 
  }
  
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    try {
      this.activity.releaseLoadingView();
      this.failedRefreshBtn.setVisibility(View.GONE);
      ViewGroup.LayoutParams layoutParams = this.image.getLayoutParams();
      // Row height follows the bitmap height in pixels, e.g. a 1600 px tall page makes the row
      // 1600 px tall.
      layoutParams.height = loadedImage.getHeight();
      this.image.setLayoutParams(layoutParams);
      // preload the next page
      if (this.pageno + 1 < this.activity.pages.size()) {
        // No listener is passed. With pageno 4 and 5 pages, index 5 fails the bound check and
        // nothing is preloaded.
        this.activity.imageLoader.loadImage(this.activity.pages.get(this.pageno + 1).imgurl, this.activity.imageOptions, null);
      } 
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
  }
}
