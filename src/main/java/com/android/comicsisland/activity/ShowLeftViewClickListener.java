/*
 * Shows the usage guide. It logs an event, closes the menu, and covers the reading layout with a
 * full-size image. RemoveViewClickListener removes that image on the next tap.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.comicsisland.R;
import com.umeng.analytics.MobclickAgent;

class ShowLeftViewClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  ShowLeftViewClickListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    MobclickAgent.onEvent(this.activity, "landscape_click", "操作提醒");
    this.activity.systemInfoLayout.setVisibility(View.VISIBLE);
    this.activity.refreshAdVisibility();
    this.activity.menuShow = !this.activity.menuShow;
    this.activity.menuView.setVisibility(View.GONE);
    this.activity.readInfoLayout.removeView(this.activity.menuView);
    // A new overlay is made on each click and added last, so it sits above the reading views.
    ImageView imageView = new ImageView(this.activity);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    imageView.setBackgroundResource(R.drawable.lleftview);
    imageView.setLayoutParams(layoutParams);
    this.activity.readInfoLayout.addView(imageView);
    // Passing this image lets the remove listener take off exactly this view.
    imageView.setOnClickListener(new RemoveViewClickListener(this, imageView));
  }
}
