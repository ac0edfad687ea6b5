/*
 * Pager adapter for the help screen that serves pre-built page views from HelpActivity's pageViews
 * list. Each page shown is added to the pager, and its imageView1 gets the background at the same
 * index in pageBackgrounds. The two collections therefore have to be index-aligned.
 */
package com.android.comicsisland.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

class HelpPagerAdapter extends PagerAdapter {
    final HelpActivity owner;

    HelpPagerAdapter(HelpActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages act as their own keys, because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public int getCount() {
        return owner.pageViews.size();
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        try {
            ((ViewPager)view).removeView(owner.pageViews.get(position));
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        // currentPage records the last page built, which can be a neighbour that the pager builds
        // ahead of time rather than the visible page.
        owner.currentPage = position;
        ((ViewPager)view).addView(owner.pageViews.get(position));
        final ImageView image = (ImageView)owner.pageViews.get(position).findViewById(R.id.imageView1);
        image.setBackgroundResource(owner.pageBackgrounds[position]);
        return owner.pageViews.get(position);
    }
}
