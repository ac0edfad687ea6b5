package com.android.comicsisland.activity;

import com.android.comicsisland.listener.PageChangeListener;

/**
 * Keeps a community's tab buttons in step with its pages: page 0 checks the first tab, page 1 the second.
 */
class CommunityPageListener implements PageChangeListener {
	final CommunityTabActivity activity;

	CommunityPageListener(CommunityTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.selectTab(position == 0 ? CommunityTabActivity.historyTab : CommunityTabActivity.downloadTab);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
