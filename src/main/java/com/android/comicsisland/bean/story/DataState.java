package com.android.comicsisland.bean.story;

/**
 * How a page of loaded data joins what is shown: replacing it, added after it, or put before it.
 */
public enum DataState {
	REFRESH, APPEND, INSERT_TOP
}
