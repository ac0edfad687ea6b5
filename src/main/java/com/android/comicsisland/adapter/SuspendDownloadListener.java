/*
 * Click handler bound to downloading rows (status 2). It sends DownloadService the same type 3
 * request as PauseDownloadListener, with MID and CID extras, then marks the row status 5. getView
 * pairs status 5 with AddDownloadResumeListener, so a later tap resumes the row as downloading
 * rather than waiting.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.activity.R;

class SuspendDownloadListener implements View.OnClickListener {
	final DownloadAdapter adapter;
    private final int position;
    private final DownloadAdapter.DownloadViewHolder holder;

    SuspendDownloadListener(DownloadAdapter adapter, int position, DownloadAdapter.DownloadViewHolder holder) {
    	this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String MID = adapter.downloads.get(position).getMID();
        String CID = adapter.downloads.get(position).getCID();
        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
        intent.putExtra("type", 3);
        intent.putExtra("MID", MID);
        intent.putExtra("CID", CID);
        intent.setPackage(adapter.context.getPackageName());
        adapter.context.startService(intent);

        // Status 5 rather than 3 is what makes getView give a paused download a different listener
        // from a paused queue entry.
        adapter.downloads.get(position).setSTATUS("5");
        holder.icon.setImageResource(R.drawable.d_download);
        holder.progressText.setText(adapter.downloads.get(position).currpage + "/" + adapter.downloads.get(position).getPAGESUM() + "  " + "暂停");
        adapter.notifyDataSetChanged();
    }
}
