/*
 * Dialog button handler that closes the dialog it was clicked in and does nothing else.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final DownInfoActivity owner;

    DialogDismissListener(DownInfoActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
