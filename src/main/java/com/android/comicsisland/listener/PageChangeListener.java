package com.android.comicsisland.listener;

import android.support.v4.view.ViewPager;

/**
 * A screen's ViewPager page listener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
