package com.peltario.txtreaderlib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads and scales pictures.
 */
public class BitmapHelper {

    /** The picture in the file, null when it cannot be read. */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A new bitmap of width x height (the source's own size where one is not above 0), so the
     * source can be recycled afterwards.
     */
    public static Bitmap scale(Bitmap source, int width, int height, boolean filter) {
        int w = width > 0 ? width : source.getWidth();
        int h = height > 0 ? height : source.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, filter);
        return scaled == source ? source.copy(source.getConfig(), false) : scaled;
    }
}
