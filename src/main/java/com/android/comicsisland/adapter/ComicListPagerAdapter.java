package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.comicsisland.fragment.ComicListPage;

import java.util.List;

/**
 * Shows the list pages of a screen as a pager's pages.
 */
public class ComicListPagerAdapter<T> extends FragmentPagerAdapter {
	private final List<ComicListPage<T>> pages;

	public ComicListPagerAdapter(FragmentManager fragmentManager, List<ComicListPage<T>> pages) {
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
