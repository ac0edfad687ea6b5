/*
 * Item click handler for the download list. It opens the download management screen for the tapped
 * book and passes that adapter item's MID and name as the "MID" and "NAME" extras.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class DownloadItemClickListener implements AdapterView.OnItemClickListener {
    final DownLoadActivity owner;

    DownloadItemClickListener(DownLoadActivity activity) {
        owner = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Intent intent = new Intent(owner, DownloadManagementActivity.class);
        intent.putExtra("MID", owner.adapter.getItem(i).getMID());
        intent.putExtra("NAME", owner.adapter.getItem(i).getMNAME());
        owner.startActivity(intent);
    }
}
