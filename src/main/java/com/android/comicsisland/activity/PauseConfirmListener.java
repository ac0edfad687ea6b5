/*
 * Runs when the pause confirmation is accepted. Each selected entry whose status is not "7" has
 * its MID and CID added to the pause list and its status set to "5" in memory. The list goes to
 * the download service as request type 13, and then the rows are redrawn and the dialog closed.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

class PauseConfirmListener implements DialogInterface.OnClickListener {
    final PauseClickListener owner;

    PauseConfirmListener(PauseClickListener pauseClickListener) {
        owner = pauseClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        final ArrayList<ContentValues> pause_list = new ArrayList<ContentValues>();

        for (int i = 0; i < owner.owner.adapter.downloadList.size(); i++) {
            if (owner.owner.adapter.downloadList.get(i).getSelectStates() == 1) {
                // Unlike delete, this keeps entries in the list; a selected entry with status "7"
                // is neither sent nor changed.
                if (!owner.owner.adapter.downloadList.get(i).getSTATUS().equals("7")) {
                    ContentValues items = new ContentValues();
                    items.put("MID", owner.owner.adapter.downloadList.get(i).getMID());
                    items.put("CID", owner.owner.adapter.downloadList.get(i).getCID());
                    pause_list.add(items);
                    owner.owner.adapter.downloadList.get(i).setSTATUS("5");
                }

            }
        }
        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
        intent.putExtra("type", 13);
        intent.putParcelableArrayListExtra("pause_list", pause_list);
        intent.setPackage(owner.owner.getPackageName());
        owner.owner.startService(intent);
        owner.owner.adapter.notifyDataSetChanged();
        dialog.cancel();
    }
}
