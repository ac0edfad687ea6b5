package com.android.comicsisland.net;

import android.content.Context;

/**
 * The answer of one request, delivered on the main thread: the response body on success (HTTP 200), or the
 * failure and whatever body came back.
 */
public abstract class ResponseCallback {

    protected Context context;

    public ResponseCallback() {
    }

    public ResponseCallback(Context context) {
        this.context = context;
    }

    public void onResponseSuc(String response) {
    }

    public void onResponseFail(Throwable error, String content) {
    }
}
