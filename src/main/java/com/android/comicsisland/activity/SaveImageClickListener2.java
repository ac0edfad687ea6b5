/*
 * Handles the save-image menu item. After logging, it shows a toast naming the book, chapter and
 * one-based page. It then closes the menu and calls the activity's loadCurrentPageImage.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

class SaveImageClickListener2 implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    SaveImageClickListener2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(activity, "portrait_click", "保存图片");
        activity.updateAdVisibility();
        // read_saveimg needs placeholders for book name, part name and page number in that order.
        // The page is pagePosition+1, so the first page reads as 1.
        String text = String.format(activity.getString(R.string.read_saveimg), activity.bookName, activity.currentPartName, activity.pagePosition + 1);
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        activity.menuShown = !activity.menuShown;
        activity.menuView.setVisibility(View.GONE);
        activity.systemInfoLayout.setVisibility(View.VISIBLE);
        activity.readInfoLayout.removeView(activity.menuView);
        activity.loadCurrentPageImage();
    }
}
