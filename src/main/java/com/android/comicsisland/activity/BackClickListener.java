/*
 * Handles the back button of the landscape reader. It saves the reading position to the history
 * table, then clears the image memory cache. It may reopen the part list screen, then closes the
 * activity. On wifi it also starts the download service.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.tools.NetworkState;
import com.umeng.analytics.MobclickAgent;

class BackClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  BackClickListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    MobclickAgent.onEvent(this.activity, "landscape_click", "返回按钮");
    // Stays empty when no pages are loaded, so the history row then records an empty page URL.
    String pageUrl = "";
    if (this.activity.pages != null && !this.activity.pages.isEmpty()) {
      SourceReadBean sourceReadBean = this.activity.pages.get(this.activity.getPrevPageIndex());
      pageUrl = sourceReadBean.imgurl;
    } 
    ContentValues contentValues = new ContentValues();
    contentValues.put("clickpid", Integer.valueOf(this.activity.getPrevPageIndex()));
    contentValues.put("pageurl", pageUrl);
    contentValues.put("partversion", this.activity.partVersion);
    contentValues.put("sourceparturl", this.activity.sourcePartUrl);
    // Only the row matching both this book id and this part id is updated.
    this.activity.dbHelper.update(ComicLandscapeViewActivity.historyTable, contentValues, "mid=? and cid=?", new String[] { this.activity.bookId, this.activity.partId });
    this.activity.imageLoader.clearMemoryCache();
    // The part list screen is started with the book info only when detail is non-empty; finish
    // runs in both cases.
    if (!TextUtils.isEmpty(this.activity.detail)) {
      Intent intent = new Intent(this.activity, SourcePartActivity.class);
      intent.putExtra("bookinfo", this.activity.bookInfo);
      this.activity.startActivity(intent);
    } 
    this.activity.finish();
    // The service intent is made explicit through setPackage, and it carries type 5 as its single
    // extra.
    if (NetworkState.networkType.equals("wifi")) {
      Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
      intent.putExtra("type", 5);
      intent.setPackage(this.activity.getPackageName());
      this.activity.startService(intent);
    } 
  }
}
