package com.android.comicsisland.utils;

/**
 * Device facts that need no context.
 */
public class DeviceUtils2 {

    /** The MAC address is not readable by apps; the fixed answer Android gives them. */
    public static String getMacAddress() {
        return "02:00:00:00:00:00";
    }

    /** Whether the ringer is silent; the app has no context here, so it is taken as not silent. */
    public static boolean isSilentMode() {
        return false;
    }
}
