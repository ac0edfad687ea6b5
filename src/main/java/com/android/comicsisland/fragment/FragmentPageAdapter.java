package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * The same pager of fragments as RecordPagerAdapter, under the name these screens use.
 */
public class FragmentPageAdapter extends RecordPagerAdapter {

	public FragmentPageAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		super(fragmentManager, viewPager, fragments);
	}
}
