/*
 * Reads and writes single values in a private SharedPreferences file chosen by name on each call.
 * The many same-named getters and setters are aliases for getString, getBoolean and getLong or
 * their put counterparts. Every write uses commit, so the value is stored before the method
 * returns. The class also deletes files recursively and downloads a URL's bytes into memory.
 */
package com.android.comicsisland.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.comicsisland.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Values kept in a named SharedPreferences file: (context, file name, key, value or default).
 */
public class SpUtils {

    private static SharedPreferences prefs(Context context, String name) {
        // The file is looked up by name on every call; MODE_PRIVATE keeps it to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return prefs(context, name).getString(key, defaultValue);
    }

    public static String get(Context context, String name, String key, String defaultValue) {
        return getString(context, name, key, defaultValue);
    }

    public static String getValue(Context context, String name, String key, String defaultValue) {
        return getString(context, name, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        // Reading a key that was stored as another type throws ClassCastException.
        return prefs(context, name).getBoolean(key, defaultValue);
    }

    public static boolean get(Context context, String name, String key, boolean defaultValue) {
        return getBoolean(context, name, key, defaultValue);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return prefs(context, name).getLong(key, defaultValue);
    }

    public static long get(Context context, String name, String key, long defaultValue) {
        return getLong(context, name, key, defaultValue);
    }

    public static long getValue(Context context, String name, String key, long defaultValue) {
        return getLong(context, name, key, defaultValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        // commit writes synchronously, blocking the calling thread until the file is saved.
        prefs(context, name).edit().putString(key, value).commit();
    }

    public static void put(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    public static void save(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    public static void saveValue(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    public static void put(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).commit();
    }

    public static void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).commit();
    }

    public static void put(Context context, String name, String key, long value) {
        putLong(context, name, key, value);
    }

    /** A per-user flag: true sets it; either way the answer is whether it is set. */
    public static boolean userFlag(Context context, String name, String key, boolean value) {
        // Example: on a fresh key, userFlag(..., false) returns false and stores nothing. After
        // one call with true, every later call returns true, since a false argument never clears
        // it.
        if (value) {
            put(context, name, key, true);
        }
        return getBoolean(context, name, key, false);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first, because File.delete does not remove a folder that still
        // holds anything.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error, so such a folder's contents are skipped.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /** The bytes at a URL, or null when they cannot be fetched. */
    public static byte[] downloadBytes(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds for both the connect and the read timeout.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The whole response is held in memory before it is returned.
            CommonUtils.copyStream(connection.getInputStream(), output);
            return output.toByteArray();
        } catch (Exception e) {
            // Any failure returns null, whether a malformed URL, a timeout, or a 4xx/5xx status,
            // for which getInputStream throws.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static byte[] loadBytes(String url) {
        // Behaves exactly like downloadBytes.
        return downloadBytes(url);
    }
}
