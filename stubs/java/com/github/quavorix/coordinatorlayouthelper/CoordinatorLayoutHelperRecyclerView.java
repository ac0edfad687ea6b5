// Stand-in for the coordinator-layout helper library's RecyclerView (not served): tells how far it has scrolled.
package com.github.quavorix.coordinatorlayouthelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CoordinatorLayoutHelperRecyclerView extends RecyclerView {

    public CoordinatorLayoutHelperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }
}
