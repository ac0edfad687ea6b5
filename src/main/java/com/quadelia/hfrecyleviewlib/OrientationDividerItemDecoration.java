/*
 * Reserves one pixel after every child, below it in vertical mode and to its right otherwise.
 * onDraw applies the same orientation test, so each painted line lands in its gap.
 */
package com.quadelia.hfrecyleviewlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line of one colour between the rows (vertical) or columns (horizontal) of a list.
 */
public class OrientationDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared with LinearLayoutManager.VERTICAL; any other value takes the horizontal branch.
     */
    private final int orientation;
    private final Paint paint = new Paint();

    public OrientationDividerItemDecoration(int orientation, int color) {
        this.orientation = orientation;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // A one-pixel row under the child, across its width.
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            } else {
                // A one-pixel column right of the child, down its height.
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
