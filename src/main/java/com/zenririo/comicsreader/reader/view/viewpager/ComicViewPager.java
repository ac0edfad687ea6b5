/*
 * Lets a pager report confirmed single taps and share its touch stream with an outside listener.
 * dispatchTouchEvent first passes every event to the stored touch listener and then to the normal
 * pager dispatch. onTouchEvent feeds one-finger events to a GestureDetector, whose
 * GestureTapListener forwards confirmed single taps to the SingleTapListener. Both overrides catch
 * any exception and return false in that case.
 */
package com.zenririo.comicsreader.reader.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenririo.comicsreader.listener.SingleTapListener;

public class ComicViewPager extends ViewPager {
    /**
     * Kept here rather than registered with View, so dispatchTouchEvent can call it ahead of the
     * pager's own handling.
     */
    private View.OnTouchListener touchListener;	

    private GestureDetector gestureDetector;
    private SingleTapListener tapListener;

    public ComicViewPager(Context context) {
        this(context, null);
    }

    public ComicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureTapListener());
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }

    public void setSingleTapListener(SingleTapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean r = false;
        try {
            // Only one-finger events reach the detector, so a pinch or other multi-touch gesture
            // cannot produce a tap.
            if (ev.getPointerCount() == 1) {
                gestureDetector.onTouchEvent(ev);
            }
            r = super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return r;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean r = false;
        try {
            if (touchListener != null) {
                // Its return value is ignored, so the listener can watch events but cannot stop
                // the pager from receiving them.
                touchListener.onTouch(this, ev);
            }
            r = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return r;
    }

    class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector confirms a single tap only after the double-tap timeout, so the first
            // tap of a double tap never reaches tapListener.
            if (tapListener != null) {
                return tapListener.onSingleTapUp(e);
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
