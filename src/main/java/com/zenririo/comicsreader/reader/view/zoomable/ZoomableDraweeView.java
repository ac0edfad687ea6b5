/*
 * Keeps a scale and a translation, rebuilds a Matrix from them on every draw, and draws the Fresco
 * image through it. Pinch and double tap both go through zoomTo, which keeps the point under the
 * fingers still, and drags move the translation only while zoomed. After each change the
 * translation is clamped so that the scaled drawing covers the view.
 */
package com.zenririo.comicsreader.reader.view.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A page image of the paged reader that can be zoomed: pinch to scale (1x to 3x), drag to move a
 * zoomed page, double tap to switch between 1x and 2x.
 */
public class ZoomableDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                translateX -= distanceX;
                translateY -= distanceY;
                clamp();
                invalidate();
                return true;
            }
        });
    }

    /** True while the page is scaled up; the pager then leaves horizontal drags to the page. */
    public boolean isZoomed() {
        return scale > 1f;
    }

    /**
     * Scales the focus point's offset by the ratio of new to old scale: going from 1 to 2 at focus
     * x 100 with translateX 0 gives 100 - 100*2 = -100, so that point stays at x 100.
     */
    private void zoomTo(float newScale, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float factor = target / scale;
        translateX = focusX - (focusX - translateX) * factor;
        translateY = focusY - (focusY - translateY) * factor;
        scale = target;
        clamp();
        invalidate();
    }

    /**
     * Keeps the translation between size*(1-scale) and 0: width 1000 at scale 2 allows -1000 to 0,
     * and at scale 1 both bounds are 0.
     */
    private void clamp() {
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        translateX = Math.min(0, Math.max(minX, translateX));
        translateY = Math.min(0, Math.max(minY, translateY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        // While zoomed, the parent is asked not to intercept, so drags pan the image instead of
        // turning the page.
        if (isZoomed() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Touches are consumed while zoomed even if no detector handled them; otherwise the Fresco
        // view's own handling decides.
        return handled || isZoomed() || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scale is applied before translation, so a point x is drawn at x*scale + translateX.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        int saved = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
