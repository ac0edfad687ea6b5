/*
 * Forwards each call to PrefsUtil under other names, so a value written here is read back through
 * PrefsUtil, PreferenceUtil or Tools with the same file name and key.
 */
package com.android.comicsisland.tools;

import android.content.Context;

/**
 * Values kept in a named SharedPreferences file; the same store PrefsUtil reads and writes.
 */
public class PreferenceHelper {

    public static String getString(Context context, String name, String key, String defaultValue) {
        return PrefsUtil.getString(context, name, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String name, String key, Boolean defaultValue) {
        return PrefsUtil.getBoolean(context, name, key, defaultValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        PrefsUtil.putString(context, name, key, value);
    }

    /**
     * Same effect as putString: both write through PrefsUtil.putString.
     */
    public static void saveString(Context context, String name, String key, String value) {
        PrefsUtil.putString(context, name, key, value);
    }

    /**
     * Stores a boolean in the same named file through PrefsUtil.putBoolean.
     */
    public static void save(Context context, String name, String key, boolean value) {
        PrefsUtil.putBoolean(context, name, key, value);
    }
}
