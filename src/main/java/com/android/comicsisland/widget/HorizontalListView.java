/*
 * Lays all adapter items side by side and scrolls them by moving the children, not the view.
 * scrollOffset is how far the row has moved: onLayout places children from it, and scrollToOffset
 * shifts the laid-out children by each change. A GestureDetector turns drags into scrollToOffset
 * calls, flings into a Scroller that computeScroll follows, and confirmed taps into item clicks.
 * Every item view is made anew, with no recycling, whenever the adapter is set or reports a
 * change.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that the finger scrolls sideways; a tap on an item goes to the
 * item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	protected ListAdapter mAdapter;
	protected boolean xMoved;
	protected float mLastMotionX;
	protected float mLastMotionY;
	protected int mTouchSlop;
	/**
	 * This is the number of pixels scrolled from the start, kept within 0 to maxOffset() by
	 * scrollToOffset.
	 */
	private int scrollOffset;
	/**
	 * This is the total width of all children. It is known only after onLayout, and maxOffset
	 * depends on it.
	 */
	private int contentWidth;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Rect hitRect = new Rect();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling at once.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old x minus the new one, so a leftward drag gives a positive
				// value, increases the offset and reveals items to the right.
				scrollToOffset(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocity but must
				// scroll toward larger offsets. The result is bounded by 0 and maxOffset.
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hitRect);
					if (hitRect.contains((int) e.getX(), (int) e.getY())) {
						// The child index is used as the adapter position. This holds because
						// rebuild adds one child for each position, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(dataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts scrolled to its beginning.
		scrollOffset = 0;
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// A child's left is relative to the view, so adding scrollOffset gives the child's
			// position in the row.
			scrollToOffset(getChildAt(position).getLeft() + scrollOffset);
		}
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No convertView is passed, so every item view is created anew.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items with no layout params fill the height and take their own width.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout avoids a layout request for each child; rebuild asks for one at
				// the end.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Children may be as tall as the view allows, or any height when the height is unbounded.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The width is unbounded, so each child takes its natural width.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		// The height is exact if fixed; otherwise it is the tallest child, capped by an AT_MOST
		// limit. For example, tallest 120 with AT_MOST 100 gives 100.
		int measuredHeight = heightMode == MeasureSpec.EXACTLY ? height
				: heightMode == MeasureSpec.AT_MOST ? Math.min(tallest, height) : tallest;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children start left of zero by the scroll amount, so a new layout keeps the current
		// position.
		int x = -scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Adding back the offset gives the full width of the row; for example, offset 50 and an
		// ending x of 350 give 400.
		contentWidth = x + scrollOffset;
	}

	private int maxOffset() {
		// When the items are narrower than the view, this is 0 and nothing scrolls.
		return Math.max(0, contentWidth - getWidth());
	}

	private void scrollToOffset(int offset) {
		int target = Math.max(0, Math.min(offset, maxOffset()));
		// dx is positive when moving back toward the start, which is the direction the children
		// must shift. For example, going from offset 100 to 40 gives dx 60.
		int dx = scrollOffset - target;
		if (dx != 0) {
			scrollOffset = target;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to the scroller's position and asks for the next
		// frame.
		if (scroller.computeScrollOffset()) {
			scrollToOffset(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// The down goes to the detector here, so it has the start of the gesture even when a
			// child takes the down and this view only gets the later moves after intercepting.
			gestureDetector.onTouchEvent(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			// The gesture is taken from the children once the finger has moved sideways past the
			// touch slop. Vertical moves are left alone.
			return Math.abs(ev.getX() - mLastMotionX) > mTouchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's onDown returns true, so this view keeps getting the rest of the gesture.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
