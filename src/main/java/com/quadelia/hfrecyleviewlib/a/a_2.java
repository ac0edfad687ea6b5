package com.quadelia.hfrecyleviewlib.a;

import com.quadelia.hfrecyleviewlib.utils.DensityUtils;

/**
 * Density-independent pixels to screen pixels (DensityUtils.dp2px under its short name).
 */
public class a_2 {

	public static int a(float dp) {
		return DensityUtils.dp2px(dp);
	}
}
