package com.android.comicsisland.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records reading statistics (start and end of reading) in the log.
 */
public class StatisticUtil {

    private static final String TAG = "statistic";

    public static void record(Context context, String type, String key, String label, long time) {
        Log.i(TAG, type + " " + key + " " + label + " " + time);
    }

    public static void recordEvent(Context context, String type, String key, String label, long time) {
        record(context, type, key, label, time);
    }
}
