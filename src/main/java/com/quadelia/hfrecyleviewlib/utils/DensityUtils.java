package com.quadelia.hfrecyleviewlib.utils;

import android.content.res.Resources;

/**
 * Turns density-independent pixels into screen pixels, by the screen's density.
 */
public class DensityUtils {

	public static int dp2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(float dp) {
		return dp2px(dp);
	}
}
