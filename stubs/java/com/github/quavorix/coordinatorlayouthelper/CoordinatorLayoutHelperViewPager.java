// Stand-in for the coordinator-layout helper library's ViewPager (not served): the pager under a HeaderLayout.
package com.github.quavorix.coordinatorlayouthelper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CoordinatorLayoutHelperViewPager extends ViewPager {

    public CoordinatorLayoutHelperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
