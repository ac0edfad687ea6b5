package com.peltario.txtreaderlib.e;

/**
 * Text checks.
 */
public class i {

	/** True when the text is null or has no characters. */
	public static boolean a(String text) {
		return text == null || text.length() == 0;
	}
}
