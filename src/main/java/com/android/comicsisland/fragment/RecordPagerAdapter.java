/*
 * Serves a fixed list of fragments to one pager and forwards the pager's page events. The
 * constructor makes this object the pager's adapter and its page change listener. The three page
 * callbacks pass each event to the listener set last, or drop the event if none is set.
 */
package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.android.comicsisland.adapter.FragmentsPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;

import java.util.List;

/**
 * Shows a fixed list of fragments as the pages of a pager: it makes itself the pager's adapter
 * and passes the pager's page changes on to the page change listener.
 */
public class RecordPagerAdapter extends FragmentsPagerAdapter implements ViewPager.OnPageChangeListener {
	protected final ViewPager viewPager;
	private PageChangeListener pageChangeListener;

	public RecordPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		super(fragmentManager, fragments);
		this.viewPager = viewPager;
		viewPager.setAdapter(this);
		// Because the adapter attaches itself here, callers need not attach the adapter or the
		// listener themselves.
		viewPager.addOnPageChangeListener(this);
	}

	public void setPageChangeListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Sets the same field as setPageChangeListener, so whichever is called last decides where
	 * events go.
	 */
	public void setOnPageChangeListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
