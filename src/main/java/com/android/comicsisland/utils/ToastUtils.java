/*
 * Every public method hands its text, a duration, a position code and two offsets to the private
 * toast helper, which builds and shows one Toast per call. The many names differ only in what they
 * pass: a string or a resource id, LENGTH_SHORT or LENGTH_LONG, and either the default bottom
 * placement or a caller's position and offsets.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts of a text or a string resource. The long forms show a long toast, showCenter shows in the middle, and
 * the forms with (position, xOffset, yOffset) place it: 0 top, 1 bottom, 2 centre.
 */
public class ToastUtils {

    /**
     * The offsets are pixels from the anchor that position chooses, as Toast.setGravity takes
     * them.
     */
    private static void toast(Context context, CharSequence text, int duration, int position, int xOffset, int yOffset) {
        // A null context, null text or empty text shows nothing, so a caller holding an empty
        // server message needs no check of its own.
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast toast = Toast.makeText(context, text, duration);
        if (position == 0) {
            // For example, show(context, text, 0, 0, 120) puts the toast at the top, 120 pixels
            // down and centred across.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        } else if (position == 2) {
            toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        } else if (position == 1 && (xOffset != 0 || yOffset != 0)) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        }
        toast.show();
    }

    public static void show(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void show(Context context, int resId) {
        // Resource forms resolve the string first, so an empty string resource also shows nothing.
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void show(Context context, String text, int position, int xOffset, int yOffset) {
        toast(context, text, Toast.LENGTH_SHORT, position, xOffset, yOffset);
    }

    /**
     * Position 2 with zero offsets puts the toast exactly in the middle of the screen.
     */
    public static void showCenter(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 2, 0, 0);
    }

    public static void showCustom(Context context, String text, int position, int xOffset, int yOffset) {
        toast(context, text, Toast.LENGTH_SHORT, position, xOffset, yOffset);
    }

    /**
     * showError, like showSuccess, showWarning and showTip, looks the same as show; only the name
     * tells these kinds of message apart.
     */
    public static void showError(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showError(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showError(Context context, String text, int position, int xOffset, int yOffset) {
        toast(context, text, Toast.LENGTH_SHORT, position, xOffset, yOffset);
    }

    /**
     * The long forms differ from the plain ones only by Toast.LENGTH_LONG.
     */
    public static void showLong(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG, 1, 0, 0);
    }

    public static void showLongToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG, 1, 0, 0);
    }

    public static void showLongToast(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_LONG, 1, 0, 0);
    }

    public static void showMessage(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showMessage(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showMessageRes(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, 1, 0, 0);
    }

    /**
     * The resource form of the positioned toasts: position and offsets pass through as given.
     */
    public static void showPositioned(Context context, int resId, int position, int xOffset, int yOffset) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, position, xOffset, yOffset);
    }

    public static void showRes(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showShort(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showShortToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    /**
     * The styled forms apply no style of their own; they pass position and offsets on like the
     * five-argument show.
     */
    public static void showStyled(Context context, String text, int position, int xOffset, int yOffset) {
        toast(context, text, Toast.LENGTH_SHORT, position, xOffset, yOffset);
    }

    public static void showStyledMessage(Context context, String text, int position, int xOffset, int yOffset) {
        toast(context, text, Toast.LENGTH_SHORT, position, xOffset, yOffset);
    }

    public static void showSuccess(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showText(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showTextToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showTip(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showTip(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showTip(Context context, String text, int position, int xOffset, int yOffset) {
        toast(context, text, Toast.LENGTH_SHORT, position, xOffset, yOffset);
    }

    /**
     * showToast repeats show under another name, with the same three overloads and defaults.
     */
    public static void showToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showToast(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showToast(Context context, String text, int position, int xOffset, int yOffset) {
        toast(context, text, Toast.LENGTH_SHORT, position, xOffset, yOffset);
    }

    public static void showToastLong(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG, 1, 0, 0);
    }

    public static void showToastRes(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT, 1, 0, 0);
    }

    public static void showWarning(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 1, 0, 0);
    }
}
