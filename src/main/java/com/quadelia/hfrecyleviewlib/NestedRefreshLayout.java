/*
 * onInterceptTouchEvent claims a gesture once the finger moves down past the touch slop while the
 * content cannot scroll up. onTouchEvent then moves content and header together by half the
 * finger's travel. On release it compares that distance with refreshDistance, and either starts
 * refreshing or springs back. The pulling and refreshing flags decide who gets touches and whether
 * onLayout resets the offset. While refreshing, no touch is intercepted.
 */
package com.quadelia.hfrecyleviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around a list: the child that implements PullRefreshHeader is the header, the
 * other child the content. Pulling the content down from its top shows the header; letting go far
 * enough starts a refresh and calls the refresh listener, until setRefreshing(false) or
 * refreshFinish() ends it.
 */
public class NestedRefreshLayout extends FrameLayout {
	/**
	 * Minimum finger travel in pixels before a downward drag counts as a pull.
	 */
	private final int touchSlop;
	private View headerView;
	private View contentView;
	private OnRefreshListener onRefreshListener;
	private float downY;
	private boolean pulling;
	/**
	 * While true, the content stays shifted by the refresh distance and touch interception is off.
	 */
	private boolean refreshing;

	/** Told when the user has pulled to refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	public NestedRefreshLayout(Context context) {
		this(context, null);
	}

	public NestedRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** Shows or ends the refreshing state. */
	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			startRefreshing();
		} else {
			refreshFinish();
		}
	}

	/** Ends refreshing: the header goes back out of sight. */
	public void refreshFinish() {
		// onPullFinished is sent only if a refresh was under way, while onPullHided is sent on
		// every call, including after a pull that fell short.
		boolean wasRefreshing = refreshing;
		refreshing = false;
		if (header() != null && wasRefreshing) {
			header().onPullFinished();
		}
		moveContent(0);
		if (header() != null) {
			header().onPullHided();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every child that is not a PullRefreshHeader becomes the content; if there are several,
		// the last one is kept.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PullRefreshHeader) {
				headerView = child;
			} else {
				contentView = child;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The offset is reset on layout only when neither a pull nor a refresh holds it.
		if (!refreshing && !pulling) {
			moveContent(0);
		}
	}

	private PullRefreshHeader header() {
		return (PullRefreshHeader) headerView;
	}

	private int refreshDistance() {
		// Uses the header's measured height, or 60dp before it has one; on a density of 3 that
		// fallback is 180 pixels.
		return headerView != null && headerView.getHeight() > 0 ? headerView.getHeight() : (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || contentView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// canScrollVertically(-1) false means the content is at its top, so a downward drag
			// belongs to the pull rather than to the list.
			if (ev.getY() - downY > touchSlop && !contentView.canScrollVertically(-1)) {
				pulling = true;
				if (header() != null) {
					header().onPullDowning();
				}
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return super.onTouchEvent(event);
		}
		// Halving the finger travel gives resistance: 240 pixels of drag move the content 120, and
		// upward travel clamps to 0.
		float distance = Math.max(0, (event.getY() - downY) / 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveContent(distance);
			if (header() != null) {
				header().onPullProgress(distance, distance / refreshDistance());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// With a header 150 pixels tall, a release after a drag of 300 pixels or more starts a
			// refresh.
			if (distance >= refreshDistance()) {
				if (header() != null) {
					header().onPullFreeHand();
				}
				startRefreshing();
			} else {
				refreshFinish();
			}
			return true;
		default:
			return true;
		}
	}

	private void startRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		// The content rests at the refresh distance, which leaves the header shown above it.
		moveContent(refreshDistance());
		if (header() != null) {
			header().onPullRefresh();
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	private void moveContent(float offset) {
		if (contentView != null) {
			contentView.setTranslationY(offset);
		}
		if (headerView != null) {
			// The header stays its own height above the content's shift, so it slides in as the
			// content moves down; at offset 0 it sits one header height above its laid-out place.
			headerView.setTranslationY(offset - headerView.getHeight());
		}
	}
}
