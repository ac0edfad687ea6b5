/*
 * Click handler for the chapter management button. It logs an analytics event and asks the
 * activity to show the part list popup over the reading layout.
 */
package com.android.comicsisland.activity;

import android.view.View;
import com.umeng.analytics.MobclickAgent;

class ChapterManageClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  ChapterManageClickListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    MobclickAgent.onEvent(this.activity, "landscape_click", "章节管理");
    this.activity.showPartPopup(this.activity.readInfoLayout, this.activity.secondaryPopup, 0, 0, 900, 100);
  }
}
