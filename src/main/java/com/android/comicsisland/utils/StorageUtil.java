/*
 * Returns the external storage root when it is mounted, and otherwise the app's internal files
 * folder.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Where external storage is.
 */
public class StorageUtil {

    public static String getSdCardPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
