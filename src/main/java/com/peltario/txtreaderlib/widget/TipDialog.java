package com.peltario.txtreaderlib.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A short notice with one message; cancelable says whether a tap outside or back closes it.
 */
public class TipDialog extends AlertDialog {

    public TipDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }
}
