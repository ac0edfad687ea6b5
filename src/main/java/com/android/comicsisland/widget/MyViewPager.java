/*
 * Adds two things to the pager's touch handling. An up that lands within 5 pixels of its down on
 * both axes is reported to the single-touch listener. setScrollble(false) stops the pager from
 * taking or acting on swipes, while it still consumes events.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager (used for banners) that reports a tap on the current page, and whose swiping can be
 * turned off.
 */
public class MyViewPager extends ViewPager {
	private final PointF downPoint = new PointF();
	private OnSingleTouchListener onSingleTouchListener;
	private boolean scrollble = true;

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		this.onSingleTouchListener = listener;
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When swiping is off, children keep the gesture and the pager never intercepts.
		return scrollble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set(ev.getX(), ev.getY());
			if (getChildCount() > 1) {
				// With more than one page, the parent is asked to leave the gesture to the pager.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downPoint.y) > Math.abs(ev.getX() - downPoint.x)) {
				// A move more vertical than horizontal lets the parent scroll again.
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			// For example, a down at (100,50) and an up at (103,52) counts as a tap; a move of 5
			// pixels does not.
			if (Math.abs(ev.getX() - downPoint.x) < 5 && Math.abs(ev.getY() - downPoint.y) < 5
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		default:
			break;
		}
		if (!scrollble) {
			// The event is consumed without paging, so the tap check above still runs.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
