/*
 * Dialog button handler holding a BaseActivity reference; pressing the button dismisses the dialog
 * and has no other effect.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnClickListener {
    final BaseActivity owner;

    DialogDismissListener2(BaseActivity basectivity) {
        owner = basectivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
