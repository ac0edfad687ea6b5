package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lower row of pages on the home-add screen; pages turn as in ScrollLayout.
 */
public class ScrollLayoutDown extends ScrollLayout {

	public ScrollLayoutDown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
