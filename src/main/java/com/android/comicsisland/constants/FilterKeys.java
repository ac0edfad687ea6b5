package com.android.comicsisland.constants;

/**
 * Keys of the filter map that a comic list fragment sends as request parameters.
 */
public class FilterKeys {
	public static final String KEY_TYPE = "type";
	public static final String KEY_KEYWORD = "keyword";
}
