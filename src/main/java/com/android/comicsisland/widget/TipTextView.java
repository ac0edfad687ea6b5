/*
 * Draws a rounded, filled background in a chosen colour behind its text, with the corner radius,
 * fill colour and text colour taken from attributes.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * A small label drawn on a coloured rounded tip (color), in the text colour ground, with corners
 * of radius size.
 */
public class TipTextView extends TextView {
	private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF tipRect = new RectF();
	private float cornerSize;

	public TipTextView(Context context) {
		this(context, null);
	}

	public TipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TipTextView);
		// The radius defaults to 2 dp, the fill to red and the text colour to white.
		cornerSize = a.getDimension(R.styleable.TipTextView_size, 2 * context.getResources().getDisplayMetrics().density);
		tipPaint.setColor(a.getColor(R.styleable.TipTextView_color, Color.RED));
		setTextColor(a.getColor(R.styleable.TipTextView_ground, Color.WHITE));
		a.recycle();
	}

	public void setColor(int color) {
		tipPaint.setColor(color);
		// Invalidating redraws the background at once in the new colour.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		tipRect.set(0, 0, getWidth(), getHeight());
		// Drawn before super.onDraw so the text appears on top of the background.
		canvas.drawRoundRect(tipRect, cornerSize, cornerSize, tipPaint);
		super.onDraw(canvas);
	}
}
