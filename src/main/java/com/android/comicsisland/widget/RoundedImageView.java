/*
 * Draws its image clipped to a rectangle with 4 dp corners, then strokes an optional border of the
 * same shape on top.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.comicsisland.activity.R;

/**
 * An image with rounded corners and an optional border (border_thickness, border_colorr).
 */
public class RoundedImageView extends ImageView {
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float cornerRadius;
	private int borderThickness;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview, defStyle, 0);
		// Thickness defaults to 0, which draws no border; the colour defaults to white.
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderPaint.setColor(a.getColor(R.styleable.roundedimageview_border_colorr, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderThickness);
		// The corner radius is fixed at 4 dp and is not read from attributes.
		cornerRadius = 4 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		// The clip path is rebuilt on every draw, so it follows any size change.
		clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring before the border is drawn keeps the stroke from being clipped with the image.
		canvas.restore();
		if (borderThickness > 0) {
			// A stroke is centred on its path, so insetting by half the thickness keeps the whole
			// border inside the view: thickness 4 gives an inset of 2.
			bounds.inset(borderThickness / 2f, borderThickness / 2f);
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
		}
	}
}
