/*
 * Negative-button handler of the pause confirmation built by PauseClickListener; it cancels the
 * dialog and leaves every download's status unchanged.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class PauseCancelListener implements DialogInterface.OnClickListener {
    final PauseClickListener owner;

    PauseCancelListener(PauseClickListener pauseClickListener) {
        owner = pauseClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
