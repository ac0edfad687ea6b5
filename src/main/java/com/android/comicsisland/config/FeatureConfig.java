package com.android.comicsisland.config;

/**
 * Switches for features that a build may leave out.
 */
public class FeatureConfig {
	/** Private chat between users (the chat service). */
	public static boolean chatEnabled = true;
}
