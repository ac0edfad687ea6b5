package com.android.comicsisland.share;

/**
 * How the share sheet looks.
 */
public enum ShareStyle {
	CLASSIC
}
