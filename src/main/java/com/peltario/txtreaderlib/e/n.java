package com.peltario.txtreaderlib.e;

import com.android.comicsisland.utils.FastClickUtils;

/**
 * Tap guard (FastClickUtils under its short name).
 */
public class n {

	/** True when this tap follows the last one too closely and should be ignored. */
	public static boolean a() {
		return FastClickUtils.isFastClick();
	}
}
