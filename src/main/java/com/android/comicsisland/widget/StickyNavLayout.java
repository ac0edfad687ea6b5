package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A topic's page: its head, the tab indicator and the pages under it, one above the other. It tells
 * how far it is scrolled (OnSizeChangeListener) and whether it can scroll back up
 * (OnCanTopScrollerListener) each time it is laid out or scrolled.
 */
public class StickyNavLayout extends LinearLayout {
	private OnSizeChangeListener sizeChangeListener;
	private OnCanTopScrollerListener canTopScrollerListener;
	private int indicatorExtraHeight;

	public interface OnSizeChangeListener {
		void onChange(int height);
	}

	public interface OnCanTopScrollerListener {
		void canTopScroller(boolean topScroller);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		sizeChangeListener = listener;
	}

	public void setOnCanTopScrollerListener(OnCanTopScrollerListener listener) {
		canTopScrollerListener = listener;
	}

	/** Room kept under the tab indicator when it sticks at the top. */
	public void setIndicatorExtraHeight(int height) {
		indicatorExtraHeight = height;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		tellScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		tellScroll();
	}

	private void tellScroll() {
		if (sizeChangeListener != null) {
			sizeChangeListener.onChange(getScrollY());
		}
		if (canTopScrollerListener != null) {
			canTopScrollerListener.canTopScroller(getScrollY() > 0);
		}
	}
}
