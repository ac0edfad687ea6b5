package com.android.comicsisland.utils;

/**
 * The debug switch for requests over https.
 */
public class HttpsSwitchUtil {
    private static boolean httpsOpen;

    public static boolean isHttpsOpen() {
        return httpsOpen;
    }

    public static void openHttps() {
        httpsOpen = true;
    }

    public static void closeHttps() {
        httpsOpen = false;
    }
}
