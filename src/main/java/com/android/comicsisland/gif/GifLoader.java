/*
 * Decodes an image resource or file twice. The first pass reads only its size; the second decodes
 * it scaled down by a power of two picked from that size, and the result is shown in an ImageView.
 * BitmapFactory decodes only a GIF's first frame, so the preview does not move.
 */
package com.android.comicsisland.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a stamp's first frame as a still preview, decoded down to about the given size.
 */
public class GifLoader {

    public void loadGifResource(Context context, int resId, ImageView view, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        show(view, BitmapFactory.decodeResource(context.getResources(), resId, options));
    }

    public void loadGifPath(Context context, String path, ImageView view, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        show(view, BitmapFactory.decodeFile(path, options));
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // Doubles for as long as halving once more still keeps both sides at least the requested
        // size. For example, 800x600 requested at 200x150 gives 4, which decodes to 200x150.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static void show(ImageView view, Bitmap bitmap) {
        // A failed decode leaves whatever the view showed before.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
