package com.android.comicsisland.activity;

import android.content.DialogInterface;

/**
 * Negative button of the delete confirmation. It closes the dialog and leaves every selection
 * unchanged.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteSelectedListener owner;

    DeleteCancelListener(DeleteSelectedListener deleteselectedlistener) {
        owner = deleteselectedlistener;
    }

    public void onClick(DialogInterface arg0, int arg1) {
        arg0.cancel();
    }
}
