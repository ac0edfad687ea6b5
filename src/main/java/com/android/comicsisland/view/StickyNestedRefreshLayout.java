package com.android.comicsisland.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;

/**
 * The pull-to-refresh layout of a topic's page: its pull header is set from code (setPullView), and it
 * stops taking the pull while the sticky page above it is scrolled (setIsIntercept(false)).
 */
public class StickyNestedRefreshLayout extends NestedRefreshLayout {
	private boolean intercept = true;

	public StickyNestedRefreshLayout(Context context) {
		super(context);
	}

	public StickyNestedRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the pull header (a view that implements the header calls) above the content. */
	public void setPullView(View pullView) {
		addView(pullView, 0);
		onFinishInflate();
	}

	public void setIsIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	/** Shows or ends the refreshing state. */
	public void froceRefreshToState(boolean refreshing) {
		setRefreshing(refreshing);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercept && super.onInterceptTouchEvent(ev);
	}
}
