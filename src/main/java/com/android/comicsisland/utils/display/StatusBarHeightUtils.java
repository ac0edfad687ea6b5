/*
 * Finds the platform's status_bar_height dimension by name and returns it in pixels, or 0 when no
 * such resource id exists.
 */
package com.android.comicsisland.utils.display;

import android.content.Context;

/**
 * The status bar's height in pixels.
 */
public class StatusBarHeightUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
