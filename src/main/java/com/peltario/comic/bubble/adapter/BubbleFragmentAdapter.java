/*
 * Supplies the bubble home's tab pages to a pager, one fragment per list entry, in list order.
 */
package com.peltario.comic.bubble.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.peltario.comic.compoents.BubbleTabPage;

import java.util.List;

/**
 * The bubble home's pages (each a Fragment) in tab order.
 */
public class BubbleFragmentAdapter extends FragmentPagerAdapter {

    private final List<? extends BubbleTabPage<String>> pages;

    public BubbleFragmentAdapter(FragmentManager fm, List<? extends BubbleTabPage<String>> pages) {
        super(fm);
        // The list is kept as given, not copied.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is cast to Fragment, so every element must also be a Fragment or this throws
        // ClassCastException.
        return (Fragment) pages.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the list's current size.
        return pages.size();
    }
}
