/*
 * Reads and writes the reader window's brightness through the window's layout attributes, reads
 * the system brightness scaled to 0..1, and tells whether the screen's size class is large or
 * larger.
 */
package com.peltario.txtreaderlib.viewer.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * The reader window's brightness (0..1, -1 when it follows the system) and the screen's size class.
 */
public class BrightnessHelper {

    public static float getWindowBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * The fetched attributes must be set back on the window, since changing that object alone does
     * not take effect.
     */
    public static void setWindowBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        activity.getWindow().setAttributes(attributes);
    }

    /** The system brightness, 0..1. */
    public static float getSystemBrightness(Activity activity) {
        // Dividing by 255 turns the 0..255 system value into 0..1; for example, 128 gives about
        // 0.5.
        return com.android.comicsisland.tools.BrightnessHelper.getInstance(activity).getBrightness() / 255f;
    }

    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE pass the
        // comparison below.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
