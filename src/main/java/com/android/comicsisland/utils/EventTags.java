package com.android.comicsisland.utils;

/**
 * Event bus messages posted as plain strings.
 */
public class EventTags {
	/** Asks the visible bookstore page to reload its data. */
	public static final String REFRESH = "refresh";
}
