/*
 * Adds up reading milliseconds per key. startTiming stores a stamp under key_start, and stopTiming
 * adds the time since that stamp to the key's total and removes the stamp.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Adds up reading time under a key: startTiming when reading starts, stopTiming when it stops.
 */
public class ReadTimeUtil {

    private static final String PREFS = "read_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void startTiming(Context context, String key) {
        prefs(context).edit().putLong(key + "_start", System.currentTimeMillis()).apply();
    }

    public static void stopTiming(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        long start = prefs.getLong(key + "_start", 0);
        // With no stamp, as on a second stop in a row, nothing is added. A start at 1000 and a
        // stop at 6000 adds 5000.
        if (start > 0) {
            long total = prefs.getLong(key, 0) + System.currentTimeMillis() - start;
            prefs.edit().putLong(key, total).remove(key + "_start").apply();
        }
    }

}
