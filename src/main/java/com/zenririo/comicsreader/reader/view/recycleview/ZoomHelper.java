package com.zenririo.comicsreader.reader.view.recycleview;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Zoom for the scrolling reader: pinch scales the whole list (1x to 3x) around the fingers, a
 * drag moves a scaled list sideways, and a single tap goes to the list's tap listener.
 */
public class ZoomHelper {

    private static final float MAX_SCALE = 3f;

    private final ZoomRecyclerView recyclerView;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = 1f;
    private float distanceX;
    private float distanceY;
    private float focusY;

    public ZoomHelper(final ZoomRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scaleDetector = new ScaleGestureDetector(recyclerView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                recyclerView.setSupportScale(true);
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                distanceX = detector.getFocusX() - (detector.getFocusX() - distanceX) * factor;
                focusY = detector.getFocusY();
                distanceY = focusY - (focusY - distanceY) * factor;
                scale = target;
                clamp();
                recyclerView.invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return recyclerView.getSingleTapListener() != null && recyclerView.getSingleTapListener().onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    distanceX -= dx;
                    clamp();
                    recyclerView.invalidate();
                }
                return false;
            }
        });
    }

    /** How far the scaled list is drawn above its unscaled place. */
    public float getDistanceY() {
        return distanceY;
    }

    /** Takes every touch of the list (so the list keeps getting the gesture); true once handled. */
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void onDraw(Canvas canvas) {
        if (scale <= 1f) {
            recyclerView.setSupportScale(false);
        }
    }

    /** Saves the canvas once and applies the zoom; the list restores it after drawing its rows. */
    public void scaleCanvas(Canvas canvas) {
        canvas.save();
        canvas.translate(distanceX, distanceY);
        canvas.scale(scale, scale);
    }

    private void clamp() {
        int width = recyclerView.getRecyclerViewWidth();
        float min = width - width * scale;
        distanceX = Math.min(0, Math.max(min, distanceX));
        int height = recyclerView.getHeight();
        distanceY = Math.min(0, Math.max(height - height * scale, distanceY));
    }
}
