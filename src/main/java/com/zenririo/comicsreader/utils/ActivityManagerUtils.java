package com.zenririo.comicsreader.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The system's ActivityManager, which tells the memory class the image caches are sized by.
 */
public class ActivityManagerUtils {

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
