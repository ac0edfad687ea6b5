/*
 * Closes a dialog only when it is non-null and showing; a failing dismiss is logged, not thrown.
 */
package com.android.comicsisland.utils;

import android.app.Dialog;

/**
 * Dismisses a dialog when it is showing.
 */
public class DialogUtil {

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
