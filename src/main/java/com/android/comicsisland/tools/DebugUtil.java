package com.android.comicsisland.tools;

import android.util.Log;

/**
 * Debug log lines of the app.
 */
public class DebugUtil {
    private static final String TAG = "ComicsIsland";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
