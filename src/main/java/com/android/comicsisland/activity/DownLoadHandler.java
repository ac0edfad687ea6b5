/*
 * Handler that reloads the download list on the owning activity for every message, whatever its
 * what or payload.
 */
package com.android.comicsisland.activity;

import android.os.Handler;
import android.os.Message;

class DownLoadHandler extends Handler {
    final DownLoadActivity owner;

    DownLoadHandler(DownLoadActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message message) {
        owner.loadDownloads();
    }
}
