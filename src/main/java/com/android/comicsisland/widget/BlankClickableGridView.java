/*
 * A GridView that reports touches landing outside every item to a registered listener, whose
 * answer then decides whether the event counts as consumed. Touches on items, and every touch
 * while no listener is set, go through the normal GridView handling.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 
 * @title BlankClickableGridView
 * @package com.android.comicsisland.widget
 * @description 可响应空白处触摸的gridview
 */
public class BlankClickableGridView extends GridView {

	public BlankClickableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnTouchInvalidPositionListener mTouchInvalidPosListener;
	
	public static interface OnTouchInvalidPositionListener {
	    /**
	     * @return true if the event is consumed, else false
	     */
	    boolean onTouchInvalidPosition(int motionEvent);
	}

	public void setOnTouchInvalidPositionListener(
	        OnTouchInvalidPositionListener listener) {
	    mTouchInvalidPosListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    boolean handledHere = false;

	    if (mTouchInvalidPosListener == null) {
	        return super.onTouchEvent(event);
	    }

	    if (!isEnabled()) {
	        // A disabled grid does not notify the listener; it only reports the event as consumed
	        // if it is clickable or long-clickable.
	        return (isClickable() || isLongClickable());
	    }

	    // pointToPosition returns INVALID_POSITION when the point falls on blank space rather than
	    // on an item, which is the case that goes to the listener.
	    int motionPosition = pointToPosition((int)event.getX(), (int)event.getY());

	    if (motionPosition == INVALID_POSITION) {
	        // GridView still receives the blank-space event so its own touch handling runs, but
	        // its return value is discarded; the listener, given only the masked action code,
	        // decides the result.
	        super.onTouchEvent(event);
	        handledHere = mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
	    } else {
	        handledHere = super.onTouchEvent(event);
	    }

	    return handledHere;
	}
}
