package com.android.comicsisland.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An empty cell that fills out a grid row, or a list's head or end line showing a short text.
 */
public class BlankView extends TextView {

	public BlankView(Context context) {
		super(context);
	}

	public BlankView(Context context, String text) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		setText(text);
	}
}
