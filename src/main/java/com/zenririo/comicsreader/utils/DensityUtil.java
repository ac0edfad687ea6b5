/*
 * Converts between dp or sp and pixels using the given Context's display metrics, and each method
 * returns 0 for a null Context.
 */
package com.zenririo.comicsreader.utils;

import android.content.Context;

public class DensityUtil {

	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		if (context == null)
			return 0;
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest, e.g. 3dp at density
		// 1.5 gives 4.5+0.5, which is 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		if (context == null)
			return 0;
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		if (context == null)
			return 0;
		// scaledDensity also carries the user's font-size setting, so sp results differ from dp
		// ones when text is enlarged.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		if (context == null)
			return 0;
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
