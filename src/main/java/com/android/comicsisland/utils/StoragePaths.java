package com.android.comicsisland.utils;

import android.os.Environment;

/**
 * Folders of the app on the device's storage.
 */
public class StoragePaths {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath() + "/ComicsIsland";

    /** Root of the second storage card, or "" when the device has none. */
    public static String getCachePath() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary == null) {
            return "";
        }
        return secondary.split(":")[0];
    }
}
