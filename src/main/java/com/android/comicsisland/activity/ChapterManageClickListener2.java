/*
 * Logs a chapter-management tap and asks the activity to show its part popup over the reading
 * layout, passing 0, 0, 300 and 100 as given.
 */
package com.android.comicsisland.activity;

import android.view.View;
import com.umeng.analytics.MobclickAgent;

class ChapterManageClickListener2 implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    ChapterManageClickListener2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(activity, "portrait_click", "章节管理");
        activity.showPartPopup(activity.readInfoLayout, activity.partPopup, 0, 0, 300, 100);
    }
}
