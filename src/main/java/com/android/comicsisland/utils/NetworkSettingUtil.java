/*
 * Passes network questions on to CommonUtils, with each pair of names giving the same answer, and
 * opens the system's wireless settings screen, which openSettings also does.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Network state, and the system's network settings screen for the "no network" prompts.
 */
public class NetworkSettingUtil {

    public static boolean isEnabled(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return CommonUtils.isWifi(context);
    }

    public static boolean isWifiConnected(Context context) {
        return CommonUtils.isWifi(context);
    }

    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from any Context, not only from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        openNetworkSettings(context);
    }
}
