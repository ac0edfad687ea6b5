package com.android.comicsisland.http;

/**
 * Callback of one {@link HttpClient} request. Every method runs on the main thread: onStart before
 * the request, then onSuccess with the body or onFailure with the error and the body (or message),
 * then onFinish, whose default calls onComplete.
 */
public abstract class AbstractCallback {

    public void onStart() {
    }

    public abstract void onSuccess(String result);

    public abstract void onFailure(Throwable t, String strMsg);

    public void onFinish() {
        onComplete();
    }

    public void onComplete() {
    }
}
