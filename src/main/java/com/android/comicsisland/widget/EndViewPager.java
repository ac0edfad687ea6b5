/*
 * Watches each touch before the pager handles it. The x of the down is kept, and on the up the
 * horizontal distance decides whether the user dragged right on the first page or left on the
 * last, which is reported to the listener. The pager still gets every event, so normal paging is
 * unchanged.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that tells its listener when the user drags on past the first page (leftPager) or
 * the last page (rightPager).
 */
public class EndViewPager extends ViewPager {
    /**
     * These are the pixels the finger must travel at an end before the drag counts.
     */
    private static final float END_DRAG_DISTANCE = 60f;
    private PagerListener pagerListener;
    private float downX;

    public interface PagerListener {
        void leftPager();

        void rightPager();
    }

    public EndViewPager(Context context) {
        super(context);
    }

    public EndViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndPager(PagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float distance = event.getX() - downX;
                // With no adapter or no pages, nothing is reported.
                int count = getAdapter() == null ? 0 : getAdapter().getCount();
                if (pagerListener != null && count > 0) {
                    // A positive distance is a drag to the right. For example, down at 100 and up
                    // at 200 on page 0 gives 100 > 60, so leftPager is called. With one page both
                    // ends are the same item, and a right drag matches this first check.
                    if (getCurrentItem() == 0 && distance > END_DRAG_DISTANCE) {
                        pagerListener.leftPager();
                    } else if (getCurrentItem() == count - 1 && distance < -END_DRAG_DISTANCE) {
                        pagerListener.rightPager();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
