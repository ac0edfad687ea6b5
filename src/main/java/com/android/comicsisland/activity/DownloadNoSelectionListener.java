/*
 * Button handler for the notice shown when download is pressed with no entry selected; it only
 * cancels that notice dialog.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class DownloadNoSelectionListener implements DialogInterface.OnClickListener {
    final DownloadClickListener owner;

    DownloadNoSelectionListener(DownloadClickListener downloadClickListener) {
        owner = downloadClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
