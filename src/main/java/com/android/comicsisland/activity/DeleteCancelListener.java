/*
 * Negative-button handler of the delete confirmation built by DeleteSelectedListener; it cancels
 * the dialog, so no download entries are removed.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteSelectedListener owner;

    DeleteCancelListener(DeleteSelectedListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
