/*
 * Adds no behaviour to ViewPager; it passes both constructor forms to the superclass.
 */
package com.android.comicsisland.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The page pager of the portrait reader.
 */
public class ReadViewPager extends ViewPager {

    public ReadViewPager(Context context) {
        super(context);
    }

    public ReadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
