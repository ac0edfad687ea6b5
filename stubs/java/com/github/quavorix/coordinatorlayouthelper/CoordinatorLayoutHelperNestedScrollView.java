// Stand-in for the coordinator-layout helper library's NestedScrollView (not served): tells how far it has scrolled.
package com.github.quavorix.coordinatorlayouthelper;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class CoordinatorLayoutHelperNestedScrollView extends NestedScrollView {

    public CoordinatorLayoutHelperNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVerticalScrollOffset() {
        return getScrollY();
    }
}
