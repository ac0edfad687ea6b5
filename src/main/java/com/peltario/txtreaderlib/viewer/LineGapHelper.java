package com.peltario.txtreaderlib.viewer;

import android.content.Context;
import android.util.TypedValue;

/**
 * The reader's three line gaps (low, normal, high), in pixels of the screen.
 */
public class LineGapHelper {

    private static float density = 1f;

    public static void init(Context context) {
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    }

    public static int getLowGap() {
        return Math.round(3 * density);
    }

    public static int getNormalGap() {
        return Math.round(8 * density);
    }

    public static int getHighGap() {
        return Math.round(14 * density);
    }
}
