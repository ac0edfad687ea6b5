/*
 * Pins launcher shortcuts that open a book's detail screen, and looks for one by its label.
 * addShortcut builds the detail intent, turns the cover into a bitmap through toBitmap and asks
 * ShortcutManager to pin it; hasShortcut compares each pinned shortcut's short label with the book
 * name.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import com.android.comicsisland.activity.BookDetailActivity;

/**
 * Desktop shortcuts that open a comic's detail screen.
 */
public class ShortcutUtil {

    /** True when a pinned shortcut labelled with the book's name exists. */
    public static boolean hasShortcut(Context context, String name) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // A missing manager or name answers false rather than failing.
        if (manager == null || name == null) {
            return false;
        }
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            // contentEquals compares characters whatever CharSequence the label is, so a styled
            // label still matches the plain name.
            if (name.contentEquals(info.getShortLabel())) {
                return true;
            }
        }
        return false;
    }

    /** Asks the launcher to pin a shortcut, showing the cover, that opens the book's detail. */
    public static void addShortcut(Context context, Drawable cover, String name, String bigBookId) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || name == null) {
            return;
        }
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("bigBookId", bigBookId);
        // The id is book_ plus the book id, so each book always gets the same shortcut id.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, "book_" + bigBookId)
                .setShortLabel(name)
                .setIntent(intent);
        if (cover != null) {
            builder.setIcon(Icon.createWithBitmap(toBitmap(cover)));
        }
        // The null second argument asks for no notice when the pin succeeds.
        manager.requestPinShortcut(builder.build(), null);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size reports -1, so each side is held at 1 pixel or
        // more, since createBitmap rejects sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
