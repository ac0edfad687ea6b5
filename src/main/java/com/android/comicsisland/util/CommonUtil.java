package com.android.comicsisland.util;

import android.widget.TextView;

import com.android.comicsisland.utils.CommonUtils;

/**
 * The search screen's name for CommonUtils, plus the width a text view's text takes.
 */
public class CommonUtil extends CommonUtils {

	public static float getTextWidth(TextView textView) {
		return textView.getPaint().measureText(textView.getText().toString());
	}
}
