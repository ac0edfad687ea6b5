/*
 * Wraps a title-less Dialog that holds the caller's view. create builds it, the setters adjust it,
 * and show places its window by gravity and opens it.
 */
package com.android.comicsisland.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * Shows a view as a dialog at the given place of the screen. The listener hears when the user
 * cancels it (back key or a tap outside, when cancelable).
 */
public class DialogBuilder {

    public static final int CENTER = Gravity.CENTER;

    public interface DialogListener {
        void onCancel();
    }

    private final Dialog dialog;
    private DialogListener listener;

    private DialogBuilder(Context context, View contentView) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Registered once, but it reads the listener field when a cancel happens, so
        // setDialogListener works before or after show; with no listener a cancel just closes the
        // dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public static DialogBuilder create(Context context, View contentView) {
        return new DialogBuilder(context, contentView);
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show(int gravity) {
        // The gravity is set on the window at each show, so one builder can appear at different
        // places, e.g. CENTER.
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    public void dismiss() {
        // Closing it this way is not a cancel, so the listener is not told.
        dialog.dismiss();
    }
}
