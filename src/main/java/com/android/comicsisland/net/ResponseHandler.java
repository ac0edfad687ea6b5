package com.android.comicsisland.net;

/**
 * The answer of an HttpClient upload, delivered on the main thread.
 */
public abstract class ResponseHandler {

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(Throwable error, String content) {
    }
}
