// Stand-in for the logging helper com.common.util.log.LogUtil: writes to the Android log.
package com.common.util.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
