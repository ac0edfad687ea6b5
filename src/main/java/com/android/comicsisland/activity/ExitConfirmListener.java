/*
 * Positive-button handler that dismisses the dialog and then finishes MainActivity, closing that
 * screen.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity owner;

    ExitConfirmListener(MainActivity mainactivity) {
        owner = mainactivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.finish();
    }
}
