/*
 * Each method gets the InputMethodManager from the given context. Hiding works through the window
 * token of an EditText or of the activity's focused view. Showing first focuses the EditText so it
 * becomes the view the keyboard serves. The other methods are aliases.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(EditText editText, Context context) {
        manager(context).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideSoftInput(EditText editText, Context context) {
        hideKeyboard(editText, context);
    }

    /** Hides the keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to hide against, so nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            manager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void closeKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void closeSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showKeyboard(EditText editText, Context context) {
        editText.requestFocus();
        // SHOW_IMPLICIT is a request the system may decline, for example when a hardware keyboard
        // is attached.
        manager(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftInput(EditText editText, Context context) {
        showKeyboard(editText, context);
    }

    /**
     * Reports whether any view is active in the input method, not whether the keyboard is on
     * screen.
     */
    public static boolean isKeyboardActive(Context context) {
        return manager(context).isActive();
    }
}
