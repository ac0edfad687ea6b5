/*
 * Button handler for the notice shown when pause is pressed with no entry selected; it only
 * cancels that notice.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class PauseNoSelectionListener implements DialogInterface.OnClickListener {
    final PauseClickListener owner;

    PauseNoSelectionListener(PauseClickListener pauseClickListener) {
        owner = pauseClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
