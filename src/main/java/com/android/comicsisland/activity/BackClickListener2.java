/*
 * Handles the portrait reader's back button. It writes the current page to the reading history,
 * clears the image memory cache, may reopen SourcePartActivity, and finishes the activity. On wifi
 * it also starts the download service. The page URL saved to history is taken from pageList and
 * follows the left-hand reversal when that mode is on.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.tools.NetworkState;
import com.umeng.analytics.MobclickAgent;

class BackClickListener2 implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    BackClickListener2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(this.activity, "portrait_click", "返回按钮");
        // A missing or empty list, position -1, or a position past the end stores an empty URL. In
        // left-hand mode the list is reversed, so with 10 pages, position 2 reads index
        // 10-(2+1)=7.
        String pageUrl = (this.activity.pageList == null || this.activity.pageList.isEmpty() || this.activity.pagePosition == -1 || this.activity.pagePosition >= this.activity.pageList.size()) ? "" : this.activity.pageList.get(this.activity.leftHandMode ? this.activity.pageList.size() - (this.activity.pagePosition + 1) : this.activity.pagePosition).imgurl;
        ContentValues contentValues = new ContentValues();
        contentValues.put("clickpid", Integer.valueOf(AppState.clickPid));
        contentValues.put("pageurl", pageUrl);
        contentValues.put("partversion", this.activity.partVersion);
        contentValues.put("sourceparturl", this.activity.sourcePartUrl);
        this.activity.dbHelper.update("MY_HISTORY", contentValues, "mid=? and cid=?", new String[]{this.activity.bookId, this.activity.partId});
        this.activity.imageLoader.clearMemoryCache();
        // SourcePartActivity is launched with the saved book bundle only when detail is non-empty,
        // and always before this activity finishes.
        if (!TextUtils.isEmpty(this.activity.detail)) {
            Intent intent = new Intent(this.activity, SourcePartActivity.class);
            intent.putExtra("bookinfo", this.activity.bookInfoBundle);
            this.activity.startActivity(intent);
        }
        this.activity.finish();
        // setPackage keeps this action-based service intent inside this app, which Android
        // requires for starting services. Type 5 is passed as it stands.
        if (NetworkState.networkType.equals("wifi")) {
            Intent intent2 = new Intent("com.android.comicsisland.download.DownloadService");
            intent2.putExtra("type", 5);
            intent2.setPackage(this.activity.getPackageName());
            this.activity.startService(intent2);
        }
    }
}
