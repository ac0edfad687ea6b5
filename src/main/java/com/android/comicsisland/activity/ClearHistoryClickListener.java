/*
 * Closes the reader ad. It empties and hides the ad container, marks the ad bean deleted with the
 * current time, and saves that state through the activity.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

class ClearHistoryClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  ClearHistoryClickListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  @SuppressLint({"SimpleDateFormat"})
  public void onClick(View view) {
    this.activity.adLayout.removeAllViews();
    this.activity.adLayout.setVisibility(View.GONE);
    this.activity.adBean.isDelete = 1;
    // The delete time is kept as local-time text in yyyy-MM-dd HH:mm:ss form.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    this.activity.adBean.deleteTime = simpleDateFormat.format(new Date());
    this.activity.adBean.isFistStart = 1;
    this.activity.saveAdState(this.activity.adBean);
  }
}
