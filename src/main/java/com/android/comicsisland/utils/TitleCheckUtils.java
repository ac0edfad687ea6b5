package com.android.comicsisland.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Recommend sections whose books change in place (the "change" bar under them). Their covers load
 * with the change image options.
 */
public class TitleCheckUtils {
	private static final Set<String> changeTitles = new HashSet<String>();

	public static void addChangeTitle(String title) {
		if (title != null) {
			changeTitles.add(title);
		}
	}

	public static boolean isTitleMatched(String title) {
		return title != null && changeTitles.contains(title);
	}

	public static boolean isSpecialTitle(String title) {
		return isTitleMatched(title);
	}
}
