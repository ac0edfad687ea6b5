/*
 * Lays out a two-column waterfall. Header views are stacked first at full width. Each item then
 * goes at the bottom of whichever column is currently shorter. The tallest column sets
 * contentHeight, which the scrolling base class uses as its scroll limit.
 */
package com.android.comicsisland.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A waterfall list: header views across the full width, then the items in two columns, each item
 * going under the column that is shortest so far.
 */
public class MultiColumnListView extends PLA_AbsListView {
	private static final int COLUMN_COUNT = 2;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void layoutItems(int width) {
		int top = 0;
		for (View header : headerViews) {
			measureChild(header, width);
			header.layout(0, top, width, top + header.getMeasuredHeight());
			top += header.getMeasuredHeight();
		}
		// Integer division: a width of 721 gives columns of 360, and the last pixel stays unused
		// on the right.
		int columnWidth = width / COLUMN_COUNT;
		int[] columnBottoms = new int[COLUMN_COUNT];
		for (int c = 0; c < COLUMN_COUNT; c++) {
			columnBottoms[c] = top;
		}
		for (View item : itemViews) {
			int column = 0;
			// The comparison is strict, so on a tie the lower-numbered column wins; the first item
			// always lands in column 0.
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (columnBottoms[c] < columnBottoms[column]) {
					column = c;
				}
			}
			measureChild(item, columnWidth);
			int left = column * columnWidth;
			item.layout(left, columnBottoms[column], left + columnWidth, columnBottoms[column] + item.getMeasuredHeight());
			columnBottoms[column] += item.getMeasuredHeight();
		}
		// Starting from the header bottom keeps the content height at the headers' total when
		// there are no items.
		int bottom = top;
		for (int c = 0; c < COLUMN_COUNT; c++) {
			bottom = Math.max(bottom, columnBottoms[c]);
		}
		contentHeight = bottom;
	}
}
