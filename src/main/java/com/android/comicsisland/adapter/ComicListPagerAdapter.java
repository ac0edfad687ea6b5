package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Shows the list pages of a screen (ComicListPages holding data of type T, or other fragments) as a
 * pager's pages.
 */
public class ComicListPagerAdapter<T> extends FragmentPagerAdapter {
	private final List<? extends Fragment> pages;

	public ComicListPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> pages) {
		super(fragmentManager);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
