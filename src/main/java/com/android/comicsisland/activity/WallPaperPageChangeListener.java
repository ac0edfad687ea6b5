/*
 * Only page selection matters: position 0 selects the history tab and any other position the
 * download tab; the scroll callbacks do nothing.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.listener.PageChangeListener;

/** Keeps the tabs in step with the pages: history at 0, download at 1. */
class WallPaperPageChangeListener implements PageChangeListener {
    final WallPaperActivity activity;

    WallPaperPageChangeListener(WallPaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Any index other than 0, for example 2, also selects the download tab.
        activity.selectTab(position == 0 ? WallPaperActivity.HISTORY_TAB : WallPaperActivity.DOWN_TAB);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
