package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.bean.SourceReadBean;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Tracks one page load. On failure it shows the error text; on success it sizes the view and
 * prefetches the next page.
 */
class ImageLoadListener extends SimpleImageLoadingListener {
  final ComicLandscapeViewActivity activity;
  
  private final TextView errorText;
  
  private final Button failedRefreshBtn;
  
  private final TextView image;
  
  private final int pageno;
  
  ImageLoadListener(ComicLandscapeViewActivity paramComicLandscapeViewActivity, TextView paramTextView1, Button paramButton, TextView paramTextView2, int paramInt) {
    this.activity = paramComicLandscapeViewActivity;
    this.errorText = paramTextView1;
    this.failedRefreshBtn = paramButton;
    this.image = paramTextView2;
    this.pageno = paramInt;
  }
  
  public void onLoadingStarted(String paramString, View paramView) {}
  
  public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
    // errorText may be null, so the failure path checks for it.
    if (this.errorText != null)
      this.errorText.setVisibility(0); 
  }
  
  public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
    // Any exception while updating the views is printed and swallowed, so it never escapes the
    // loader callback.
    try {
      this.activity.releaseLoadingView();
      this.failedRefreshBtn.setVisibility(8);
      ViewGroup.LayoutParams layoutParams = this.image.getLayoutParams();
      // The view height is set to the bitmap height in pixels, so row heights vary from page to
      // page.
      layoutParams.height = paramBitmap.getHeight();
      this.image.setLayoutParams(layoutParams);
      // preload the next page
      if (this.pageno + 1 < this.activity.pages.size()) {
        // No listener is attached, so nothing here reacts when the prefetch finishes.
        this.activity.imageLoader.loadImage(((SourceReadBean)this.activity.pages.get(this.pageno + 1)).imgurl, this.activity.imageOptions, null);
      } 
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
  }
}
