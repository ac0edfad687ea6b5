package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages laid side by side, one screen wide each; one page shows at a time. Setting changerLeft or
 * changerRight turns to the previous or next page (the flags are read while the view is shown).
 */
public class ScrollLayout extends ViewGroup {
	private static final long CHECK_INTERVAL = 100;

	public boolean changerLeft;
	public boolean changerRight;
	private int currentPage;

	private final Runnable pageCheck = new Runnable() {
		@Override
		public void run() {
			if (changerLeft) {
				changerLeft = false;
				showPage(currentPage - 1);
			}
			if (changerRight) {
				changerRight = false;
				showPage(currentPage + 1);
			}
			postDelayed(this, CHECK_INTERVAL);
		}
	};

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showPage(int page) {
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		scrollTo(currentPage * getWidth(), 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(pageCheck);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(pageCheck);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + (r - l), b - t);
			left += r - l;
		}
		scrollTo(currentPage * (r - l), 0);
	}
}
