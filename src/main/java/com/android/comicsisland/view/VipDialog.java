package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the dialogs that offer VIP while a paid part waits to be read.
 */
public class VipDialog extends Dialog {

    public VipDialog(Context context, int theme) {
        super(context, theme);
    }
}
