/*
 * Attaches a gesture detector to an ImageView and passes each confirmed single tap's event to a
 * listener that can be set at any time.
 */
package com.android.comicsisland.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Watches an ImageView's touches and tells its listener of each single tap, with the tap's event.
 */
public class TapImageView {
    private OnTouchEventListener onTouchEventListener;

    public interface OnTouchEventListener {
        void onTouch(MotionEvent event);
    }

    public TapImageView(ImageView imageView) {
        final GestureDetector detector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true on down lets the detector receive the rest of the gesture;
                // without it no tap would be recognised.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // The listener is read at tap time, so one set after construction still receives
                // taps.
                if (onTouchEventListener != null) {
                    onTouchEventListener.onTouch(event);
                }
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returns the detector's answer, so the image consumes the touches the detector
                // handles.
                return detector.onTouchEvent(event);
            }
        });
    }

    public void setOnSingleTapListener(OnTouchEventListener onTouchEventListener) {
        this.onTouchEventListener = onTouchEventListener;
    }
}
