/*
 * Click handler for the ad shown in the landscape reader: it logs an analytics event, then passes
 * the first banner in its list to the activity's banner click handler.
 */
package com.android.comicsisland.activity;

import android.view.View;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

class AdClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  private final List banners;
  
  AdClickListener(ComicLandscapeViewActivity activity, List banners) {
    this.activity = activity;
    this.banners = banners;
  }
  
  public void onClick(View view) {
    MobclickAgent.onEvent(this.activity, "advertisement", this.activity.getString(R.string.umeng_read_ad));
    // Only element 0 is used, so the list must hold at least one banner when the ad is clicked.
    BookShopBannerBean bookShopBannerBean = (BookShopBannerBean)this.banners.get(0);
    this.activity.handleBannerClick(this.activity, bookShopBannerBean);
  }
}
