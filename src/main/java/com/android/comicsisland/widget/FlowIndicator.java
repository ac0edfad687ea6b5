/*
 * Draws count dots centred in a row, with the dot at selection white and the rest grey. Each
 * setter redraws the view.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a picture pager, one per picture; the dot of the picture shown is lit.
 */
public class FlowIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int selection;

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setSeletion(int selection) {
		this.selection = selection;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes come from the height: the radius is a quarter of it, and dot centres are three
		// radii apart.
		float radius = getHeight() / 4f;
		float space = radius * 3;
		// This is the centre of the first dot: the row of count slots is centred, and each dot
		// sits in the middle of its slot. For example, width 100, height 8 and count 3 give radius
		// 2, space 6 and centres at 44, 50 and 56.
		float left = (getWidth() - space * count) / 2 + space / 2;
		for (int i = 0; i < count; i++) {
			// A selection outside 0 to count-1 lights no dot.
			paint.setColor(i == selection ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(left + i * space, getHeight() / 2f, radius, paint);
		}
	}
}
