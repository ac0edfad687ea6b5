/*
 * Reads, writes and deletes through PrefsUtil, so these values share the named SharedPreferences
 * files that PrefsUtil and PreferenceHelper use.
 */
package com.android.comicsisland.tools;

import android.content.Context;

import java.io.File;

/**
 * Named-preference access (the store PrefsUtil uses) and file deletion for the download screens.
 */
public class Tools {

    public static String getSP(Context context, String name, String key, String defaultValue) {
        return PrefsUtil.getString(context, name, key, defaultValue);
    }

    /**
     * The overload is picked by the default's type: a boolean default reads a boolean value under
     * the key.
     */
    public static boolean getSP(Context context, String name, String key, boolean defaultValue) {
        return PrefsUtil.getBoolean(context, name, key, defaultValue);
    }

    public static void inputSP(Context context, String name, String key, String value) {
        PrefsUtil.putString(context, name, key, value);
    }

    public static void DeleteFile(File file) {
        PrefsUtil.deleteFile(file);
    }
}
