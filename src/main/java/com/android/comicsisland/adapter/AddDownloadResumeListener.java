/*
 * Click handler bound to rows in status 5 (paused during download). When online it sends
 * DownloadService a type 6 add request for the row's MID and CID. It marks the row status 2
 * (downloading), shows the pause icon and a downloading label, and calls notifyDataSetChanged so
 * getView rebinds the row with the listener for status 2. Offline it shows a toast and leaves the
 * row unchanged.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

class AddDownloadResumeListener implements View.OnClickListener {
	final DownloadAdapter adapter;
    private final int position;
    private final DownloadAdapter.DownloadViewHolder holder;

    AddDownloadResumeListener(DownloadAdapter adapter, int position, DownloadAdapter.DownloadViewHolder holder) {
    	this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isNetworkConnected(adapter.context)) {
            List<ContentValues> downlist = new ArrayList<ContentValues>();
            ContentValues content = new ContentValues();
            content.put("MID", adapter.downloads.get(position).getMID());
            content.put("CID", adapter.downloads.get(position).getCID());
            downlist.add(content);
            Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
            intent.putExtra("type", 6);
            intent.putParcelableArrayListExtra("add_downtask", (ArrayList<? extends Parcelable>) downlist);
            intent.setPackage(adapter.context.getPackageName());
            adapter.context.startService(intent);
            // Unlike the other add listeners, this one sets status 2 rather than 1, so the redrawn
            // row gets the suspend listener.
            adapter.downloads.get(position).setSTATUS("2");
            holder.icon.setImageResource(R.drawable.d_suspand);
            holder.progressText.setText(adapter.downloads.get(position).currpage + "/" + adapter.downloads.get(position).getPAGESUM() + "  " + "下载中");
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(adapter.context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }
}
