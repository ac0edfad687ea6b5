/*
 * Click handler for the pause button of the download management edit screen. It looks for any
 * entry in the adapter's list with select state 1. If it finds one, it shows a non-cancelable
 * confirm dialog backed by PauseConfirmListener and PauseCancelListener; otherwise it shows a
 * one-button notice backed by PauseNoSelectionListener.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.view.View;

class PauseClickListener implements View.OnClickListener {
    final DownloadManagementEditActivity owner;

    PauseClickListener(DownloadManagementEditActivity owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        boolean isSelected = false;

        // The scan stops at the first selected entry; an empty list falls through to the notice
        // dialog.
        for (int i = 0; i < owner.adapter.downloadList.size(); i++) {
            if (owner.adapter.downloadList.get(i).getSelectStates() == 1){
                isSelected = true;
                break;
            }
        }
        if (isSelected) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(owner.self);
            builder1.setMessage(owner.getResources().getString(R.string.sure_pause)).setCancelable(false).setPositiveButton(
                    owner.getResources().getString(R.string.bookrack_sure), new PauseConfirmListener(this)).setNegativeButton(
                    owner.getResources().getString(R.string.cancle), new PauseCancelListener(this));
            AlertDialog alertDialog = builder1.create();
            alertDialog.show();
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(owner.self);
            builder1.setMessage(owner.getResources().getString(R.string.select_pause)).setCancelable(false).setPositiveButton(
                    owner.getResources().getString(R.string.know), new PauseNoSelectionListener(this));
            AlertDialog alertDialog = builder1.create();
            alertDialog.show();
        }
    }
}
