/*
 * Runs when the delete confirmation is accepted: it removes every selected download entry from the
 * adapter's list and asks the download service to delete them. Each entry with select state 1 adds
 * its MID and CID to a list that is sent with request type 14. The list view is then refreshed and
 * the dialog closed.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.comicsisland.bean.DownloadBean;

import java.util.ArrayList;
import java.util.Iterator;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteSelectedListener owner;

    DeleteConfirmListener(DeleteSelectedListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        final ArrayList<ContentValues> delete_list = new ArrayList<ContentValues>();
        // An explicit iterator is used so that entries can be removed during the walk; removing
        // from the list inside a for-each loop would throw ConcurrentModificationException.
        for (Iterator<DownloadBean> iterator = owner.owner.adapter.downloadList.iterator(); iterator.hasNext();) {
            DownloadBean downloadBean = iterator.next();

            if (downloadBean.getSelectStates() == 1) {
                ContentValues items = new ContentValues();
                items.put("MID", downloadBean.getMID());
                items.put("CID", downloadBean.getCID());
                delete_list.add(items);
                iterator.remove();
            }
        }
        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
        intent.putExtra("type", 14);
        intent.putParcelableArrayListExtra("delete_list", delete_list);
        intent.setPackage(owner.owner.getPackageName());
        owner.owner.startService(intent);
        owner.owner.adapter.notifyDataSetChanged();
        dialog.cancel();
    }
}
