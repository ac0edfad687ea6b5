/*
 * A ListView for a reading screen reports single taps and double taps through OnTouch while still
 * scrolling normally. It swallows exceptions thrown by the framework's touch, drawing and
 * accessibility code, so they go no further. Gestures are detected only after setOnTouch. After
 * recylceDetector drops the detector and callback, the list handles touches alone.
 */
package com.android.comicsisland.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

public class ReadPortListView extends ListView {

	private GestureDetector mDetector;
	private SimpleGestureDetectorListener listener;

	public ReadPortListView(Context context) {
		this(context, null);
	}

	public ReadPortListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReadPortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Synchronized and lazy: repeated calls reuse one detector and listener and only swap the
	 * callback, while null keeps the detector and reverts to default handling.
	 */
	public synchronized void setOnTouch(OnTouch onTouch) {
		if (listener == null) {
			listener = new SimpleGestureDetectorListener();
		}
		if (mDetector == null) {
			// SimpleOnGestureListener also implements the double-tap listener, so GestureDetector
			// reports double taps to it as well.
			mDetector = new GestureDetector(getContext(), listener);
		}
		listener.setOnTouch(onTouch);
	}

	/**
	 * Detaches the callbacks and nulls both fields; calling setOnTouch again builds a new pair.
	 * Exceptions here are ignored.
	 */
	public void recylceDetector() {
		try {
			if (mDetector != null) {
				mDetector.setOnDoubleTapListener(null);
				if(Build.VERSION.SDK_INT >= 23){
					mDetector.setContextClickListener(null);	
				}
				if (listener != null) {
					listener.setOnTouch(null);
				}
				listener = null;
				mDetector = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees each event before the list and its result is ignored, so taps never
		// block scrolling; if the list throws, false is returned.
		if (mDetector != null) {
			mDetector.onTouchEvent(ev);
		}
		boolean bl = false;
		try {
			bl = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bl;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only these three exception types are swallowed, giving false so the event is not
		// intercepted; any other type still propagates.
		boolean bl = false;
		try {
			bl = super.onInterceptTouchEvent(ev);
		} catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return bl;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Any exception ends this draw pass without propagating.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
		} catch (Exception e){
			
		}
	}
	
	@Override
	public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
		try {
			// This and the two accessibility overrides below discard any exception, leaving the
			// info or event as far as the superclass had filled it.
			super.onInitializeAccessibilityNodeInfo(info);
		} catch (Exception e){
			
		}
	}
	
	@Override
	public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
		try {
			super.onInitializeAccessibilityEvent(event);
		} catch (Exception e){
			
		}
	}
	
	@Override
	public void onInitializeAccessibilityNodeInfoForItem(final View view, final int position, final AccessibilityNodeInfo info) {
		try {
			super.onInitializeAccessibilityNodeInfoForItem(view,position,info);
		} catch (Exception e){
			
		}
	}

	public static class SimpleGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

		private OnTouch onTouch;

		public SimpleGestureDetectorListener() {
			super();
		}

		public SimpleGestureDetectorListener(OnTouch onTouch) {
			super();
			this.onTouch = onTouch;
		}

		public void setOnTouch(OnTouch onTouch) {
			this.onTouch = onTouch;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Returns true when a callback is set, claiming the tap; otherwise it returns the
			// default result.
			boolean bl = false;
			if (onTouch != null) {
				onTouch.onSingleTapUp(e);
				bl = true;
			} else {
				bl = super.onSingleTapUp(e);
			}
			return bl;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean bl = false;
			if (onTouch != null) {
				onTouch.onDoubleTap(e);
				bl = true;
			} else {
				bl = super.onDoubleTap(e);
			}
			return bl;
		}

	}

	/**
	 * Both callbacks run inside onTouchEvent, before the list handles the same event.
	 */
	public interface OnTouch {
		/**
		 * tap
		 */
		public void onSingleTapUp(MotionEvent e);

		public void onDoubleTap(MotionEvent e);
	}
}
