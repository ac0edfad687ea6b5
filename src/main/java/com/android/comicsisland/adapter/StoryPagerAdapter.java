/*
 * Adds per-tab titles to the fragment pager, taking each from the array by position.
 */
package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The novel detail's tabs, with their titles.
 */
public class StoryPagerAdapter extends FragmentsPagerAdapter {

    private final String[] titles;

    public StoryPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The array needs an entry for every page, or this index throws.
        return titles[position];
    }
}
