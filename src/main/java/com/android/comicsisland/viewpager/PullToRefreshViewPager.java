/*
 * Shows a ReadViewPager as the refreshable view and decides when a pull may start: at the start
 * only while the first page is shown, and at the end only while the last page is shown. Both
 * checks need an adapter. With a single page, both checks hold at once.
 */
package com.android.comicsisland.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/**
 * A ReadViewPager that reports pulls past its first and last pages.
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ReadViewPager> {

    public PullToRefreshViewPager(Context context) {
        super(context);
    }

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ReadViewPager createRefreshableView(Context context, AttributeSet attrs) {
        ReadViewPager pager = new ReadViewPager(context);
        pager.setId(android.R.id.list);
        return pager;
    }

    @Override
    protected boolean isReadyForPullStart() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        // A pager with no adapter is never ready, so no pull can start before pages are set.
        return adapter != null && getRefreshableView().getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        // The last index is getCount() - 1; with 5 pages, only item 4 allows a pull at the end.
        return adapter != null && getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
    }
}
