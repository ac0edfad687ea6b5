/*
 * Queues one row's chapter for download when tapped. With no network it only shows an error toast.
 * Otherwise it sends the row's MID and CID to the download service as a one-element task list with
 * type 6. It then sets the bean's STATUS to "2", switches the icon and progress text on the held
 * row views, and asks DownloadAdapter to redraw.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

class DownloadStartListener implements View.OnClickListener {
    /**
     * Row views captured at bind time, updated directly so the change shows at once.
     */
    private final DownloadAdapter.DownloadViewHolder holder;
    final DownloadAdapter adapter;
    private final int position;

    DownloadStartListener(DownloadAdapter adapter, int position, DownloadAdapter.DownloadViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!CommonUtils.isNetworkAvailable(adapter.context)) {
            Toast.makeText(adapter.context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            List list = new ArrayList();
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("MID", adapter.downloads.get(position).getMID());
            contentvalues.put("CID", adapter.downloads.get(position).getCID());
            list.add(contentvalues);
            Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
            intent.putExtra("type", 6);
            intent.putParcelableArrayListExtra("add_downtask", (ArrayList)list);
            // Restricting the intent to this app's package lets the implicit service action
            // resolve to the app's own service.
            intent.setPackage(adapter.context.getPackageName());
            adapter.context.startService(intent);
            adapter.downloads.get(position).setSTATUS("2");
            holder.icon.setImageResource(R.drawable.d_suspand);
            // The progress text is current page over page total, followed by a fixed status label.
            holder.progressText.setText(adapter.downloads.get(position).currpage + "/" + adapter.downloads.get(position).getPAGESUM() + "  \u4E0B\u8F7D\u4E2D");
            adapter.notifyDataSetChanged();
        }
    }
}
