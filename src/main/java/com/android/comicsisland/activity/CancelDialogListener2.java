/*
 * Dialog button handler for a MoreActivity dialog that only dismisses the dialog when a button is
 * pressed, making no other use of the activity it holds.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final MoreActivity owner;

    CancelDialogListener2(MoreActivity moreActivity) {
        owner = moreActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
