/*
 * A camera overlay that dims everything except a centred square and outlines that square in white.
 * Its size is worked out from the view's bounds on every draw, and drawViewfinder only asks for a
 * redraw.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera preview around a central square where the code is to be held.
 */
public class ViewfinderView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mask colour is translucent black with alpha 0x60, about 38% opacity.
        maskPaint.setColor(0x60000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square's side is three fifths of the shorter side. For 1080x1920, side is 648, left
        // is 216 and top is 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // Four bands cover the view and leave the square uncovered: a full-width band above, the
        // left and right sides at the square's height, and a full-width band below.
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, top, left, top + side, maskPaint);
        canvas.drawRect(left + side, top, width, top + side, maskPaint);
        canvas.drawRect(0, top + side, width, height, maskPaint);
        // The 4px stroke is centred on the square's edges, so it lies half over the mask and half
        // inside the square.
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
