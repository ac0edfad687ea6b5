package com.android.comicsisland.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Decodes picked or taken pictures (scaled down when asked) and saves bitmaps as JPEG files.
 */
public class BitmapUtils2 {

    private static final int MAX_SIDE = 1280;

    private static BitmapFactory.Options sampled(int width, int height, boolean scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        if (scale) {
            int longer = Math.max(width, height);
            while (longer / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
        }
        options.inSampleSize = sample;
        return options;
    }

    /** Decodes an image file, scaled down so its longer side stays near 1280 pixels when scale is set. */
    public static Bitmap decodeFile(String path, Context context, boolean scale) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return BitmapFactory.decodeFile(path, sampled(bounds.outWidth, bounds.outHeight, scale));
    }

    public static Bitmap loadBitmap(String path, Context context, boolean scale) {
        return decodeFile(path, context, scale);
    }

    /** Decodes the picture a content or file Uri names, or null. */
    public static Bitmap decodeUri(Uri uri, Context context, boolean scale) {
        InputStream input = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, bounds);
            input.close();
            input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, sampled(bounds.outWidth, bounds.outHeight, scale));
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Saves the bitmap as a JPEG file at path; the file, or null. */
    public static File saveToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        saveToFile(bitmap, path);
    }

    /** Saves the bitmap as dir/name; its Uri, or null. */
    public static Uri saveToDir(Bitmap bitmap, String dir, String name) {
        File file = saveToFile(bitmap, new File(dir, name).getAbsolutePath());
        return file == null ? null : Uri.fromFile(file);
    }

    public static Uri saveBitmap(Bitmap bitmap, String dir, String name) {
        return saveToDir(bitmap, dir, name);
    }

    public static Uri saveBitmap(Context context, Bitmap bitmap, String dir, String name, Object options) {
        return saveToDir(bitmap, dir, name);
    }

    /** Saves the bitmap under dir with a new name; its Uri, or null. */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String dir, boolean unused) {
        return saveToDir(bitmap, dir, System.currentTimeMillis() + ".jpg");
    }

    public static Uri saveBitmapToDir(Context context, Bitmap bitmap, String dir, boolean unused) {
        return saveBitmap(context, bitmap, dir, unused);
    }

    public static Uri saveBitmapToUri(Context context, Bitmap bitmap, String dir, boolean unused) {
        return saveBitmap(context, bitmap, dir, unused);
    }

    public static Uri saveToDirectory(Context context, Bitmap bitmap, String dir, boolean unused) {
        return saveBitmap(context, bitmap, dir, unused);
    }

    /** Saves the image's own bytes (when given) or else the bitmap as dir/name; its Uri, or null. */
    public static Uri saveImage(Context context, Bitmap bitmap, String dir, String name, byte[] bytes) {
        if (bytes == null) {
            return saveToDir(bitmap, dir, name);
        }
        try {
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            FileOutputStream output = new FileOutputStream(file);
            output.write(bytes);
            output.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }
}
