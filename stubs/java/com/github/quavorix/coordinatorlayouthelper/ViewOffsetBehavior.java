// Stand-in for the coordinator-layout helper library's ViewOffsetBehavior (not served): lays the child out, then keeps
// it moved up or down by the header top offset.
package com.github.quavorix.coordinatorlayouthelper;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class ViewOffsetBehavior extends CoordinatorLayout.Behavior<View> {
    private View child;
    private int layoutTop;
    private int headerTopOffset;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        this.child = child;
        layoutTop = child.getTop();
        applyOffset();
        return true;
    }

    public int getHeaderTopOffset() {
        return headerTopOffset;
    }

    /** Moves the child to offset; false when it already is there. */
    public boolean setHeaderTopOffset(int offset) {
        if (headerTopOffset == offset) {
            return false;
        }
        headerTopOffset = offset;
        applyOffset();
        return true;
    }

    private void applyOffset() {
        if (child != null) {
            child.offsetTopAndBottom(headerTopOffset - (child.getTop() - layoutTop));
        }
    }
}
