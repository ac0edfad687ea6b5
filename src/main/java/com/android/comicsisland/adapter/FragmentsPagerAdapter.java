/*
 * Shows the fragments of a caller-owned list as pager pages, with getItem returning the entry at
 * the position and getCount the list size. FragmentPagerAdapter calls getItem only when its
 * manager has no fragment for that position yet, so replacing an entry later does not change a
 * page already created.
 */
package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Shows a fixed list of fragments as a pager's pages.
 */
public class FragmentsPagerAdapter extends FragmentPagerAdapter {
	private final List<? extends Fragment> fragments;

	public FragmentsPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
