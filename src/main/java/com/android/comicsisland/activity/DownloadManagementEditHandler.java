/*
 * Handler that forwards download progress messages to the edit screen's list adapter. Each message
 * carries an Object[] of MID, chapter ID, current page and page sum. What codes 0 to 3 are passed
 * on unchanged as the item status, and any other code is ignored.
 */
package com.android.comicsisland.activity;

import android.os.Handler;
import android.os.Message;

class DownloadManagementEditHandler extends Handler {
    final DownloadManagementEditActivity owner;

    DownloadManagementEditHandler(DownloadManagementEditActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // The payload needs at least four elements, and the last two must print as integers, or
        // parsing throws before the switch runs.
        Object[] values = (Object[]) message.obj;
        String mid = values[0].toString();
        String cid = values[1].toString();
        int currentPage = Integer.parseInt(values[2].toString());
        int pageSum = Integer.parseInt(values[3].toString());
        // The four cases act the same way; the null check skips updates once
        // SaveAndFinishClickListener has cleared the adapter.
        switch (message.what) {
            case 0:
                if (owner.adapter != null) {
                    owner.adapter.updateItemStatus(mid, cid, message.what, currentPage, pageSum);
                    return;
                }
                return;
            case 1:
                if (owner.adapter != null) {
                    owner.adapter.updateItemStatus(mid, cid, message.what, currentPage, pageSum);
                    return;
                }
                return;
            case 2:
                if (owner.adapter != null) {
                    owner.adapter.updateItemStatus(mid, cid, message.what, currentPage, pageSum);
                    return;
                }
                return;
            case 3:
                if (owner.adapter != null) {
                    owner.adapter.updateItemStatus(mid, cid, message.what, currentPage, pageSum);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
