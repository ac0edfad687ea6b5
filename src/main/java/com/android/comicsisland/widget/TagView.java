/*
 * Lays out its children in rows from left to right with 20 px gaps, starting a new row when the
 * next child would pass the width.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tags (the hot search words) laid out left to right, wrapping to a new row when one is full.
 */
public class TagView extends ViewGroup {
	private static final int SPACING = 20;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each tag may be at most the full width, so a single long tag still fits one row.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			// A row never stays empty: the first tag goes on the current row even when too wide.
			// Example: at width 300, tags 120, 120 and 100 end at x 140 and 280, then 280 + 100 >
			// 300 wraps the third.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight + SPACING;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + SPACING;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the last row's top plus its height; with no children it is 0.
		setMeasuredDimension(width, y + rowHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Repeats onMeasure's wrapping rules exactly, so each child lands where its height was
			// counted.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight + SPACING;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + SPACING;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
