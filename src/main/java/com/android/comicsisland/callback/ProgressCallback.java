package com.android.comicsisland.callback;

/**
 * Told by the download manager how a chapter's download goes.
 */
public interface ProgressCallback {

    /**
     * @param what 0 while pages arrive, 3 when the chapter failed, another state type otherwise
     */
    void onProgressUpdate(int what, String mid, String cid, int totalLength, int downSize);

    void onLoadSuccess(String url, String type, String responseJson);

    void onLoadSuccessWithData(String url, String type, String responseJson, Object data);
}
