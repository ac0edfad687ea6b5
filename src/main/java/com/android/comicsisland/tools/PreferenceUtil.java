package com.android.comicsisland.tools;

/**
 * The settings screen's name for {@link PrefsUtil}: the same stored values.
 */
public class PreferenceUtil extends PrefsUtil {
}
