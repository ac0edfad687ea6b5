/*
 * Static helpers for the home and visit screens. Seven of the ten methods pass straight through:
 * five go to CommonUtils, two go to BitmapFactory and one goes to Environment. Only the two bitmap
 * methods do their own work. compressBitmap scales a bitmap down to a target width, and
 * toRoundCorner paints a rounded-corner copy onto a new ARGB_8888 bitmap.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import java.util.Date;

/**
 * Helpers of the home and visit screens: JSON fields, network state, dates, bitmaps.
 */
public class Utils {

    public static String getJsonStr(String json, String key) {
        return CommonUtils.getJsonValue(json, key);
    }

    public static Object json2Object(String json, Class<?> type) {
        return CommonUtils.fromJson(json, type);
    }

    public static boolean isConnect(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    public static String toLocalDate(Date date) {
        return CommonUtils.formatDate(date);
    }

    public static String getSdPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * getBytes() uses the platform's default charset, so the digest depends on that encoding; a
     * null text throws before CommonUtils is reached.
     */
    public static String Md5(String text) {
        return CommonUtils.md5(text.getBytes());
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap fileToBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The bitmap scaled to the given width, keeping its proportions; no larger than it was. */
    public static Bitmap compressBitmap(Bitmap bitmap, int width) {
        // Returns the same instance, not a copy, when no scaling is needed, so callers must not
        // recycle the input if they keep the result.
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
            return bitmap;
        }
        // Height follows the width ratio with integer math: a 1000x800 bitmap at width 500 gives
        // 800*500/1000 = 400.
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy of the bitmap with rounded corners of the given radius. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so pixels outside the rounded rectangle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was already drawn, which
        // cuts the bitmap to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
