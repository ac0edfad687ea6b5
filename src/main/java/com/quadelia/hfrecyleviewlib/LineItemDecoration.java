/*
 * getItemOffsets opens a lineSize gap under each row and, with drawFirst, one above the first row,
 * and onDraw paints into those gaps across the parent's padded width minus the margins. Both
 * methods choose the first and last row with the same adapter-position tests, so painted lines
 * land in the gaps that were reserved for them.
 */
package com.quadelia.hfrecyleviewlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of one colour under the rows of a vertical list, inset by the left and right
 * margins; the line above the first row and the one under the last row are optional.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    /**
     * Line thickness in pixels, used both for the gap and for the drawn rectangle.
     */
    private int lineSize = 1;
    private int leftMargin;
    private int rightMargin;
    private boolean drawFirst;
    /**
     * With the defaults, a line goes under every row, the last included, and none above the first.
     */
    private boolean drawLast = true;

    public LineItemDecoration(int color) {
        paint.setColor(color);
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setDrawFirst(boolean drawFirst) {
        this.drawFirst = drawFirst;
    }

    public void setDrawLast(boolean drawLast) {
        this.drawLast = drawLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // A top gap is opened only for position 0 with drawFirst set; the bottom gap is dropped
        // only for the last of count items with drawLast off. With count 5 and drawLast false,
        // position 4 gets no bottom gap.
        outRect.set(0, position == 0 && drawFirst ? lineSize : 0, 0, position == count - 1 && !drawLast ? 0 : lineSize);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftMargin;
        // Lines run between the paddings inset by the margins, not the child's edges; with width
        // 400, no padding and margins of 16, they span 16 to 384.
        int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && drawFirst) {
                // Drawn in the gap above the first row, ending at its top.
                canvas.drawRect(left, child.getTop() - lineSize, right, child.getTop(), paint);
            }
            if (position != count - 1 || drawLast) {
                canvas.drawRect(left, child.getBottom(), right, child.getBottom() + lineSize, paint);
            }
        }
    }
}
