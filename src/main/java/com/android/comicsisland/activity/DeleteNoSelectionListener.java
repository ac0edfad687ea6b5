/*
 * Button handler for the notice shown when delete is pressed with nothing selected; clicking it
 * only cancels the notice dialog.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class DeleteNoSelectionListener implements DialogInterface.OnClickListener {
    final DeleteSelectedListener owner;

    DeleteNoSelectionListener(DeleteSelectedListener deleteselectedlistener) {
        owner = deleteselectedlistener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
