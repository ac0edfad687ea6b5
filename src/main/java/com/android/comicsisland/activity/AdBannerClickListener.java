/*
 * Logs an analytics event for a tapped reading-screen ad, then passes the first entry of the given
 * banner list, cast to BookShopBannerBean, to the activity's banner handler.
 */
package com.android.comicsisland.activity;

import android.view.View;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

// banner 广告点击
class AdBannerClickListener implements View.OnClickListener {
    final ComicPortraitViewActivity activity;
    private final List banners;

    AdBannerClickListener(ComicPortraitViewActivity activity, List list) {
        this.activity = activity;
        this.banners = list;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(activity, "advertisement", activity.getString(R.string.umeng_read_ad));
        // Only index 0 is read, so the list must hold at least one BookShopBannerBean, or get
        // throws.
        activity.handleBannerClick(activity, (BookShopBannerBean) this.banners.get(0));
    }
}
