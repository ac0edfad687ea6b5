/*
 * Lays out its pictures itself. setImagesData makes one centre-cropped image view per address, up
 * to nine, and starts each load through the shared ImageLoader. onMeasure gives every cell the
 * same square size from the width, and onLayout places the cells row by row, three to a row.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Up to nine pictures of a post in a grid of three columns, gap pixels apart.
 */
public class NineGridlayout extends ViewGroup {
	private static final int COLUMNS = 3;
	private static final int MAX_PICTURES = 9;
	private int gap;

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	/** Shows the pictures at these addresses (the first nine). */
	public void setImagesData(List<String> urls) {
		// Old pictures are dropped on every call, so the grid can be reused for another post. An
		// empty list leaves a grid of zero height.
		removeAllViews();
		for (int i = 0; i < urls.size() && i < MAX_PICTURES; i++) {
			ImageView picture = new ImageView(getContext());
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(picture);
			ImageLoader.getInstance().displayImage(urls.get(i), picture);
		}
		requestLayout();
	}

	private int cellSize(int width) {
		// The width left after the two gaps is split three ways; for example, width 320 and gap 10
		// give a cell of 100. Pixels left over by the integer division stay unused on the right.
		return Math.max(0, (width - gap * (COLUMNS - 1)) / COLUMNS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		// Rows are rounded up, so 4 pictures need 2 rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
		}
		// The height holds the rows and the gaps between them; for example, 2 rows of 100 with gap
		// 10 give 210.
		setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			// The column comes from the remainder and the row from the quotient, so picture 4 goes
			// to column 1, row 1.
			int left = (i % COLUMNS) * (cell + gap);
			int top = (i / COLUMNS) * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
