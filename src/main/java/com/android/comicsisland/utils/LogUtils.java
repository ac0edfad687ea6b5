/*
 * Wraps android.util.Log. The one-argument forms use the fixed tag and the two-argument forms take
 * one. debug and log forward to d, and logEvent writes at info level.
 */
package com.android.comicsisland.utils;

import android.util.Log;

/**
 * Debug logging under a tag.
 */
public class LogUtils {

    private static final String TAG = "comicsisland";

    public static void d(String message) {
        // String.valueOf makes a null message print as "null" instead of being passed to Log as
        // null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void logEvent(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
