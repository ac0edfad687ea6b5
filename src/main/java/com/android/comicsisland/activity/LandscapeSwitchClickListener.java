/*
 * Moves reading to ComicLandscapeViewActivity. It saves landscape as the orientation preference
 * and packs the current book, part and page state into a readinfo bundle. It then starts the
 * landscape activity and finishes this one. The page index passed is pagePosition, the logical
 * page, not the pager item, so the left-hand reversal does not change it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.tools.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

// 切换到横屏
class LandscapeSwitchClickListener implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    LandscapeSwitchClickListener(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(activity, "portrait_click", "横屏模式");
        activity.putPreferenceString("orientation", "landscape");
        Bundle bundle = new Bundle();
        bundle.putString("msourceparturl", activity.msourcePartUrl);
        bundle.putString("partversion", activity.partVersion);
        bundle.putString("bigbookid", activity.bigBookId);
        bundle.putString("updatacname", activity.updateCName);
        bundle.putString("sourceparturl", activity.sourcePartUrl);
        bundle.putString("bookid", activity.bookId);
        bundle.putString("partid", activity.partId);
        bundle.putString("bookname", activity.bookName);
        bundle.putString("partnum", activity.partNum);
        bundle.putString("coverurl", activity.coverUrl);
        bundle.putString("partnumber", activity.partNumber);
        bundle.putString("processtype", activity.processType);
        bundle.putInt("pagerPosition", activity.pagePosition);
        PrefsUtil.put(activity, "isTip", AppState.prefsName, false);
        Intent intent = new Intent();
        intent.putExtra("readinfo", bundle);
        intent.setClass(activity, ComicLandscapeViewActivity.class);
        // The in-memory image cache is cleared before the new activity starts, so the portrait
        // bitmaps are not still held when landscape reading begins.
        activity.imageLoader.clearMemoryCache();
        activity.startActivity(intent);
        // Because this activity finishes right after the start, going back from landscape does not
        // return to this portrait screen.
        activity.finish();
    }
}
