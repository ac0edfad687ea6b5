/*
 * Save image action in the reader menu. It logs an event and shows a toast naming the book, part
 * and current page. It then closes the menu and asks the activity to load the current image.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.umeng.analytics.MobclickAgent;

class SaveImageClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  SaveImageClickListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    MobclickAgent.onEvent(this.activity, "landscape_click", "保存图片");
    this.activity.systemInfoLayout.setVisibility(View.VISIBLE);
    this.activity.refreshAdVisibility();
    int currentPage = this.activity.getCurrentPage();
    String format = this.activity.getString(R.string.read_saveimg);
    // The format string takes book name, part name and page number, in that order.
    String message = String.format(format, this.activity.bookName, this.activity.partName, currentPage);
    Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
    // The flag flip matches the menu view being hidden and removed just below.
    this.activity.menuShow = !this.activity.menuShow;
    this.activity.menuView.setVisibility(View.GONE);
    this.activity.readInfoLayout.removeView(this.activity.menuView);
    this.activity.loadCurrentImage();
  }
}
