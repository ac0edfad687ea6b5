package com.android.comicsisland.utils;

/**
 * Tells a second tap that follows the last one too closely, so that it can be ignored.
 */
public class FastClickUtils {

    private static final long MIN_INTERVAL = 800;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
