/*
 * Scrolls a tab container and shows a left or right shade image only while tabs lie hidden in that
 * direction. The shades are updated after every layout and scroll. Nothing happens until setParam
 * has supplied the activity, the container and both shades. The layout listener is called after
 * every layout pass, not only the first.
 */
package com.android.comicsisland.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * A scrolling row of tabs that shows a shade at the left or right edge while more tabs lie that
 * way, and tells a listener when it has been laid out.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private View tabContainer;
	private ImageView leftShade;
	private ImageView rightShade;
	private View moreColumnsLayout;
	private View columnLayout;
	private int screenWidth;
	private Activity activity;
	private LayoutFinishListener layoutFinishListener;

	public interface LayoutFinishListener {
		void onViewFinish();
	}

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutFinishListener(LayoutFinishListener listener) {
		this.layoutFinishListener = listener;
	}

	/**
	 * Until this is called, updateShades returns early and the shades keep their current
	 * visibility.
	 */
	public void setParam(Activity activity, int screenWidth, View tabContainer, ImageView leftShade,
			ImageView rightShade, View moreColumnsLayout, View columnLayout) {
		this.activity = activity;
		this.screenWidth = screenWidth;
		this.tabContainer = tabContainer;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		this.moreColumnsLayout = moreColumnsLayout;
		this.columnLayout = columnLayout;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades(getScrollX());
		if (layoutFinishListener != null) {
			layoutFinishListener.onViewFinish();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades(l);
	}

	private void updateShades(int scrollX) {
		// Skips the update while the activity is finishing or a needed view is missing.
		if (activity == null || activity.isFinishing() || tabContainer == null || leftShade == null || rightShade == null) {
			return;
		}
		// The visible tab width is the column layout's width once it has been laid out, else the
		// screen width; the "more" area's width is taken off.
		int visibleWidth = columnLayout != null && columnLayout.getWidth() > 0 ? columnLayout.getWidth() : screenWidth;
		if (moreColumnsLayout != null) {
			visibleWidth -= moreColumnsLayout.getWidth();
		}
		// When all tabs fit, both shades are hidden whatever the scroll position.
		if (tabContainer.getWidth() <= visibleWidth) {
			leftShade.setVisibility(View.GONE);
			rightShade.setVisibility(View.GONE);
			return;
		}
		leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		// With a visible width of 960 and tabs 1500 wide, at scroll 0 only the right shade shows.
		// At scroll 540, 1500 - 540 = 960 is not greater than 960, so only the left one shows.
		rightShade.setVisibility(tabContainer.getWidth() - scrollX > visibleWidth ? View.VISIBLE : View.GONE);
	}
}
