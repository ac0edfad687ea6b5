package com.android.comicsisland.activity;

import com.android.comicsisland.widget.MyViewPager;
import com.umeng.analytics.MobclickAgent;

class BookShopBannerTouchListener implements MyViewPager.OnSingleTouchListener {
	final BookShopActivity activity;

	BookShopBannerTouchListener(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSingleTouch() {
		if (activity.bannerList.size() > 0) {
			// currentPage can exceed the banner count, so it wraps modulo the banner count.
			// For example, page 7 with 3 banners opens banner 1.
			activity.handleBannerClick(activity, activity.bannerList.get(activity.currentPage%activity.bannerList.size()));
			MobclickAgent.onEvent(activity, "bookshop_click", 
					String.format(activity.getString(R.string.bookshop_umeng_point), activity.currentPage%activity.bannerList.size()));
		}
	}
	
}
