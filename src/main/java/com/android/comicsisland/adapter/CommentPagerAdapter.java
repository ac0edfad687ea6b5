package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.comicsisland.fragment.CommentFragment;

import java.util.List;

/**
 * The comment pages of a book as a pager's pages, each under its title.
 */
public class CommentPagerAdapter extends FragmentPagerAdapter {
	private final List<CommentFragment> fragments;
	private final String[] titles;

	public CommentPagerAdapter(FragmentManager fragmentManager, List<CommentFragment> fragments, String[] titles) {
		super(fragmentManager);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
