/*
 * A pull-to-refresh header that inflates the blank1 layout into itself and ignores every pull
 * state: each PullRefreshHeader callback has an empty body, so nothing it shows changes as the
 * list is pulled, released or refreshed.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.comicsisland.activity.R;
import com.quadelia.hfrecyleviewlib.PullRefreshHeader;

/**
 * 
 * @title BlankRefreshView
 * @package com.android.comicsisland.widget
 * @description 空白的刷新
 */
public class BlankRefreshView extends LinearLayout implements PullRefreshHeader {

	public BlankRefreshView(Context context) {
		this(context, null);
	}

	public BlankRefreshView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BlankRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing this with attachToRoot true makes the inflated views children of this
		// LinearLayout; the other two constructors reach here through the chain.
		LayoutInflater.from(context).inflate(R.layout.blank1, this, true);

	}

	@Override
	public void onPullHided() {
	}

	@Override
	public void onPullRefresh() {
	}

	@Override
	public void onPullFreeHand() {

	}

	@Override
	public void onPullDowning() {

	}

	@Override
	public void onPullFinished() {

	}

	@Override
	public void onPullProgress(float pullDistance, float pullProgress) {
	}

}
