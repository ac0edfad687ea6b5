package com.android.comicsisland.listener;

import com.android.comicsisland.callback.ProgressCallback;

/**
 * A screen told how downloads go, registered with the download manager as its progress callback.
 * A progress report arrives as onDownloadUpdate(what, book id, chapter id, state, percent), which
 * screens may take under the name onDownloadStateChanged.
 */
public interface DownloadListener extends ProgressCallback {

    default void onDownloadUpdate(int what, String mid, String cid, String status, int percent) {
        onDownloadStateChanged(what, mid, cid, status, percent);
    }

    default void onDownloadStateChanged(int what, String mid, String cid, String status, int percent) {
    }

    @Override
    default void onProgressUpdate(int what, String mid, String cid, int totalLength, int downSize) {
        onDownloadUpdate(what, mid, cid, String.valueOf(what), totalLength <= 0 ? 0 : (int) (downSize * 100L / totalLength));
    }

    @Override
    default void onLoadSuccess(String url, String type, String responseJson) {
    }

    @Override
    default void onLoadSuccessWithData(String url, String type, String responseJson, Object data) {
    }
}
