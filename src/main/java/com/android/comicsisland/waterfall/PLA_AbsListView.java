/*
 * Keeps header views and one view per adapter item as children, and rebuilds them all whenever the
 * adapter, its data or the headers change. A subclass places the children in content coordinates.
 * This class moves the whole view with scrollTo, within 0 to contentHeight minus the view height.
 * Drags, flings, scroll-state changes and visible ranges go to the scroll listener. A tap is
 * hit-tested against the children and reported as an item click, counting headers first in
 * positions.
 */
package com.android.comicsisland.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling list of header views followed by the adapter's items. Subclasses place
 * the item views (layoutItems); this class scrolls them with the finger, reports scrolling to the
 * scroll listener and turns taps into item clicks. Positions count the header views first.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	public static final int SCROLL_STATE_FLING = 2;

	protected ListAdapter adapter;
	protected final List<View> headerViews = new ArrayList<View>();
	/**
	 * Holds the views of the current adapter items in adapter order; rebuild clears and refills
	 * it.
	 */
	protected final List<View> itemViews = new ArrayList<View>();
	/**
	 * Set by layoutItems; it bounds scrolling through maxScrollY.
	 */
	protected int contentHeight;
	private int scrollState = SCROLL_STATE_IDLE;
	private OnScrollListener onScrollListener;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Rect hitRect = new Rect();

	public interface OnScrollListener {
		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * Any data change or invalidation throws away every child and asks the adapter for fresh
	 * views.
	 */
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

	public PLA_AbsListView(Context context) {
		this(context, null);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
				setScrollState(SCROLL_STATE_TOUCH_SCROLL);
				// distanceY is positive when the finger moves up, so the content scrolls further
				// down.
				scrollToY(getScrollY() + (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				setScrollState(SCROLL_STATE_FLING);
				// The velocity is negated because a downward finger fling has to lower scrollY.
				// The fling is bounded to 0..maxScrollY, and computeScroll steps it.
				scroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, maxScrollY());
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX();
				// Adding the scroll offset turns the touch into content coordinates, where the
				// child hit rectangles lie.
				int y = (int) e.getY() + getScrollY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hitRect);
					if (hitRect.contains(x, y)) {
						int position = positionOf(child);
						// Headers get id -1; items get the adapter id of their index after the
						// headers.
						long id = position >= headerViews.size() ? adapter.getItemId(position - headerViews.size()) : -1;
						performItemClick(child, position, id);
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaches from the previous adapter so that its changes no longer trigger rebuilds here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		rebuild();
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
		rebuild();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	/** Places header views and item views, which are already measured; sets contentHeight. */
	protected abstract void layoutItems(int width);

	/**
	 * Children are added headers first and then items, so child order matches positions. Every
	 * item view is requested with no view to reuse.
	 */
	private void rebuild() {
		removeAllViewsInLayout();
		itemViews.clear();
		for (View header : headerViews) {
			addChild(header);
		}
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, this);
				itemViews.add(item);
				addChild(item);
			}
		}
		// addChild adds without requesting layout, so this requests one layout pass for the whole
		// batch.
		requestLayout();
		invalidate();
	}

	private void addChild(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Children without layout params are taken as full width with a height that wraps
			// their content.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		addViewInLayout(child, -1, params, true);
	}

	private int positionOf(View child) {
		int index = headerViews.indexOf(child);
		return index >= 0 ? index : headerViews.size() + itemViews.indexOf(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the sizes the parent offers, whatever the measure mode; the content height plays
		// no part.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems(r - l);
		// Reports after each layout, so the listener learns the visible range even without
		// scrolling.
		reportScroll();
	}

	protected void measureChild(View child, int width) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// Only a fixed positive height is imposed; wrap and match heights (negative constants) are
		// measured unbounded.
		int heightSpec = params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	private int maxScrollY() {
		// Content 2000 tall in an 800 view gives 1200; content shorter than the view gives 0, so
		// nothing scrolls.
		return Math.max(0, contentHeight - getHeight());
	}

	private void scrollToY(int y) {
		int target = Math.max(0, Math.min(y, maxScrollY()));
		// The listener hears only of real moves; drags pinned at an edge report nothing.
		if (target != getScrollY()) {
			scrollTo(0, target);
			reportScroll();
		}
	}

	@Override
	public void computeScroll() {
		// Each frame of a fling moves to the scroller's next offset and schedules another frame
		// until the scroller finishes; only then does the state return to idle.
		if (scroller.computeScrollOffset()) {
			scrollToY(scroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (scrollState == SCROLL_STATE_FLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(int state) {
		// Repeated states, such as every onScroll during a drag, reach the listener only once.
		if (scrollState == state) {
			return;
		}
		scrollState = state;
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(this, state);
		}
	}

	/** Tells the scroll listener which positions (headers first) are on screen. */
	private void reportScroll() {
		int top = getScrollY();
		int bottom = top + getHeight();
		int first = -1;
		int last = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child counts as visible if any row of it lies between scrollY and scrollY plus the
			// view height.
			if (child.getBottom() > top && child.getTop() < bottom) {
				int position = positionOf(child);
				first = first < 0 ? position : Math.min(first, position);
				last = Math.max(last, position);
			}
		}
		// With scrollY 0 and children at positions 0 to 3 on screen, this gives first 0 and
		// visible 4. When nothing is visible, first is clamped to 0 and visible is 0.
		int visible = first < 0 ? 0 : last - first + 1;
		// The total counts header views as well as items.
		int total = getChildCount();
		first = Math.max(first, 0);
		if (onScrollListener != null) {
			onScrollListener.onScroll(this, first, visible, total);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event is fed to the detector here, so a later drag that this view takes
			// over still has its starting point.
			gestureDetector.onTouchEvent(ev);
			return false;
		}
		// Any move makes this view take the rest of the gesture from its children.
		return ev.getAction() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		// A drag ends as idle on lift; a fling keeps its own state until computeScroll ends it.
		if (event.getAction() == MotionEvent.ACTION_UP && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(SCROLL_STATE_IDLE);
		}
		return handled || super.onTouchEvent(event);
	}
}
