/*
 * Dialog button handler tied to a BaseActivity that only dismisses the dialog it belongs to.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
    final BaseActivity owner;

    DialogCloseListener(BaseActivity owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
