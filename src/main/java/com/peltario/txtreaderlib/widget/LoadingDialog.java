/*
 * An indeterminate spinning progress dialog whose cancelability is fixed when it is built and
 * whose message can come from a string resource.
 */
package com.peltario.txtreaderlib.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning wait dialog with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setIndeterminate(true);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }
}
