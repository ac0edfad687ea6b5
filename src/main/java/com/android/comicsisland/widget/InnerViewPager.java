/*
 * Before handling each touch, asks its parent not to intercept. The exception is a move that has
 * gone more vertically than horizontally from where the finger went down.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager inside a vertical scroll view: while it is touched, the parents leave the
 * horizontal swipes to it.
 */
public class InnerViewPager extends ViewPager {

    private float mDownX;
    private float mDownY;

    public InnerViewPager(Context context) {
        super(context);
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates stay steady while the pager itself scrolls under the finger.
            mDownX = event.getRawX();
            mDownY = event.getRawY();
        }
        boolean vertical = event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getRawY() - mDownY) > Math.abs(event.getRawX() - mDownX);
        // On a vertical move the request is lifted, so the outer scroll view may take the gesture.
        // Every other event, down and up included, renews the request.
        getParent().requestDisallowInterceptTouchEvent(!vertical);
        return super.dispatchTouchEvent(event);
    }
}
