package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Notes each start of the app: the launch count, and (debugMode) whether this build logs.
 */
public class StartupUtils {

    public static void init(Context context, boolean debugMode, boolean countLaunch) {
        SharedPreferences preferences = context.getSharedPreferences("startup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit().putBoolean("debugMode", debugMode);
        if (countLaunch) {
            editor.putInt("launchCount", preferences.getInt("launchCount", 0) + 1);
        }
        editor.commit();
    }
}
