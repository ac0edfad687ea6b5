package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the time of the first start of the app.
 */
public class StartupHelper {

    public static void init(Activity activity) {
        android.content.SharedPreferences preferences = activity.getSharedPreferences("startup", Context.MODE_PRIVATE);
        if (!preferences.contains("firstStartTime")) {
            preferences.edit().putLong("firstStartTime", System.currentTimeMillis()).commit();
        }
    }
}
