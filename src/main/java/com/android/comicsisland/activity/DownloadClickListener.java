/*
 * Click handler for the download button of the download management edit screen. When at least one
 * entry is selected, it collects the MID and CID of each selected entry whose status is not "7"
 * into the activity's shared selected list and marks those entries with status "2". It then sends
 * that list to the download service as request type 6. With nothing selected, it shows a
 * one-button notice instead.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class DownloadClickListener implements View.OnClickListener {
    final DownloadManagementEditActivity owner;

    DownloadClickListener(DownloadManagementEditActivity owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        // Nothing happens at all until the activity has built its adapter.
        if (owner.adapter != null) {
            boolean isSelected = false;

            for (int j = 0; j < owner.adapter.downloadList.size(); j++) {
                if (owner.adapter.downloadList.get(j).getSelectStates() == 1) {
                    isSelected = true;
                    break;
                }
            }
            if (isSelected) {
                // The activity's selected list is reused across clicks, so it is cleared first;
                // otherwise entries gathered by earlier clicks would be sent again.
                owner.selected.clear();
                for (int i = 0; i < owner.adapter.downloadList.size(); i++) {
                    if (owner.adapter.downloadList.get(i).getSelectStates() == 1) {
                        // Selected entries with status "7" are skipped, so they are neither sent
                        // nor changed.
                        if (!owner.adapter.downloadList.get(i).getSTATUS().equals("7")) {
                            String MID = owner.adapter.downloadList.get(i).getMID();
                            String CID = owner.adapter.downloadList.get(i).getCID();
                            ContentValues values = new ContentValues();
                            values.put("MID", MID);
                            values.put("CID", CID);
                            owner.selected.add(values);
                            // The status changes only in memory here; the notifyDataSetChanged
                            // call below redraws the rows with it.
                            owner.adapter.downloadList.get(i).setSTATUS("2");
                        }
                    }
                }
                Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                intent.putExtra("type", 6);
                intent.putParcelableArrayListExtra("add_downtask", (ArrayList) owner.selected);
                intent.setPackage(owner.getPackageName());
                owner.startService(intent);
                owner.adapter.notifyDataSetChanged();
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(owner.self);
                builder1.setMessage(owner.getResources().getString(R.string.select_down_null)).setCancelable(false).setPositiveButton(
                        owner.getResources().getString(R.string.know), new DownloadNoSelectionListener(this));
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
            }
        }
    }
}
