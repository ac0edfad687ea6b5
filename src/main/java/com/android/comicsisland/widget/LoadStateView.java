package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * The state box of a page that loads: a spinner while loading, a notice when there is nothing,
 * and a line to tap to load again.
 */
public class LoadStateView extends LinearLayout {
	private final ProgressBar progressBar;
	private final TextView stateText;
	private OnClickListener onReloadClickListener;

	public LoadStateView(Context context) {
		this(context, null);
	}

	public LoadStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		stateText = new TextView(context);
		stateText.setGravity(Gravity.CENTER);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		stateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onReloadClickListener != null) {
					onReloadClickListener.onClick(v);
				}
			}
		});
	}

	public void setOnReloadClickListener(OnClickListener listener) {
		this.onReloadClickListener = listener;
	}

	public void startLoad() {
		setVisibility(VISIBLE);
		progressBar.setVisibility(VISIBLE);
		stateText.setText(R.string.loading);
	}

	/** Loading is over: the box goes away. */
	public void stopLoad() {
		progressBar.setVisibility(GONE);
		setVisibility(GONE);
	}

	/** Nothing came: the notice shows, and a tap on it loads again. */
	public void showEmpty() {
		setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		stateText.setText(R.string.sorry_nodata);
	}
}
