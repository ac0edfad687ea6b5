package com.android.comicsisland.tools;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the system screen brightness (0..255) for the readers' light settings.
 */
public class BrightnessHelper {

    private static BrightnessHelper instance;
    private final Context context;

    private BrightnessHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BrightnessHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BrightnessHelper(context);
        }
        return instance;
    }

    /** The system brightness, 0 when it cannot be read. */
    public int getBrightness() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }
}
