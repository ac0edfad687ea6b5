/*
 * Makes a blurred copy of a picture in one pass. It first shrinks the source to an eighth of its
 * width and height, then replaces each pixel with the average of the square of pixels around it.
 * The caller gets back the small picture, not one the size of the source, and is expected to
 * stretch it when drawing.
 */
package com.android.comicsisland.utils;

import android.graphics.Bitmap;

/**
 * Blurs a picture (for backgrounds behind covers).
 */
public class BitmapUtils3 {

    /** A box blur of the picture, scaled down first; radius is in the source picture's pixels. */
    public static Bitmap blur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // Each side is an eighth of the source, but never less than 1, so even a 5x5 source gives
        // a 1x1 picture and the loops below still run.
        int width = Math.max(1, source.getWidth() / 8);
        int height = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is first capped at the longer small side and then divided by 8 to match the
        // shrink, with at least 1. For example, a 800x1200 source becomes 100x150, a radius of 40
        // gives r = 5, and the window is 11x11.
        int r = Math.max(1, Math.min(radius, Math.max(width, height)) / 8);
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int dy = -r; dy <= r; dy++) {
                    // Rows past an edge are clamped to the edge row, so every window still holds
                    // (2r+1)^2 samples and count never changes.
                    int yy = Math.min(height - 1, Math.max(0, y + dy));
                    for (int dx = -r; dx <= r; dx++) {
                        int xx = Math.min(width - 1, Math.max(0, x + dx));
                        int c = pixels[yy * width + xx];
                        // The unsigned shift keeps the alpha byte from turning negative when the
                        // top bit is set.
                        a += c >>> 24;
                        red += (c >> 16) & 0xff;
                        green += (c >> 8) & 0xff;
                        blue += c & 0xff;
                        count++;
                    }
                }
                // Each channel average stays within 0..255, so packing them back into ARGB cannot
                // spill into the next channel.
                out[y * width + x] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }
}
