package com.android.comicsisland.activity;

import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.umeng.analytics.MobclickAgent;

class SaveImageClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  SaveImageClickListener(ComicLandscapeViewActivity paramComicLandscapeViewActivity) {
    this.activity = paramComicLandscapeViewActivity;
  }
  
  /**
   * Announces the save with a toast, closes the menu, then loads the current image.
   */
  public void onClick(View paramView) {
    MobclickAgent.onEvent(this.activity, "landscape_click", "保存图片");
    this.activity.systemInfoLayout.setVisibility(0);
    this.activity.refreshAdVisibility();
    int i = this.activity.getCurrentPage();
    String str2 = this.activity.getString(R.string.read_saveimg);
    String str1 = this.activity.bookName;
    String str3 = this.activity.partName;
    Integer integer = Integer.valueOf(i);
    // read_saveimg takes the book name, part name and current page number, in that order.
    str1 = String.format(str2, new Object[] { str1, str3, integer });
    Toast.makeText(this.activity, str1, 0).show();
    // Flips menuShown and detaches menuView, the same way the other menu actions do.
    this.activity.menuShow = !this.activity.menuShow;
    this.activity.menuView.setVisibility(8);
    this.activity.readInfoLayout.removeView(this.activity.menuView);
    this.activity.loadCurrentImage();
  }
}
