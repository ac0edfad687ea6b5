/*
 * Puts a centred spinner beside a line of text at the foot of a paged grid. setStatus picks the
 * string and whether the spinner shows.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * Footer cell of the paged grids: status 1 asks to load more, 2 shows loading, 3 shows that all is
 * loaded.
 */
public class FooterView extends LinearLayout {
	private ProgressBar progressBar;
	private TextView statusText;

	public FooterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		statusText = new TextView(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(statusText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setStatus(int status) {
		// The spinner shows only while loading, which is status 2.
		progressBar.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
		if (status == 2) {
			statusText.setText(R.string.footer_loading);
		} else if (status == 3) {
			statusText.setText(R.string.footer_all_loaded);
		} else {
			// Any status other than 2 or 3, status 1 included, shows the load-more text.
			statusText.setText(R.string.footer_load_more);
		}
	}
}
