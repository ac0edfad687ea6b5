/*
 * Handler that keeps the download management screen in step with download events. Each message
 * carries an Object[] of MID, chapter ID, file size and length. What code 0 refreshes the counts
 * and reloads the list for the current filter. Codes 1 to 3 update one task row in the adapter,
 * and other codes do nothing.
 */
package com.android.comicsisland.activity;

import android.os.Handler;
import android.os.Message;

class DownloadManagementHandler extends Handler {
    final DownloadManagementActivity owner;

    DownloadManagementHandler(DownloadManagementActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // All four fields are parsed before the switch, so even a code 0 message needs numeric
        // third and fourth elements.
        Object[] objArr = (Object[]) message.obj;
        String mid = objArr[0].toString();
        String cid = objArr[1].toString();
        int fileSize = Integer.parseInt(objArr[2].toString());
        int len = Integer.parseInt(objArr[3].toString());
        switch (message.what) {
            case 0:
                owner.updateCounts();
                // filterType 0 calls loadAll, 1 calls loadFinished and 2 calls loadUnfinished; any
                // other value leaves the list as is after the count update.
                switch (owner.filterType) {
                    case 0:
                        owner.loadAll();
                        return;
                    case 1:
                        owner.loadFinished();
                        return;
                    case 2:
                        owner.loadUnfinished();
                        return;
                    default:
                        return;
                }
            case 1:
                // The null check skips row updates while no adapter is set.
                if (owner.adapter != null) {
                    owner.adapter.updateTask(mid, cid, message.what, fileSize, len);
                    return;
                }
                return;
            case 2:
                if (owner.adapter != null) {
                    owner.adapter.updateTask(mid, cid, message.what, fileSize, len);
                    return;
                }
                return;
            case 3:
                if (owner.adapter != null) {
                    owner.adapter.updateTask(mid, cid, message.what, fileSize, len);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
