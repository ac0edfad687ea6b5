package com.android.comicsisland.net;

import android.content.Context;

import java.util.Map;

/**
 * A ResponseCallback made for a screen (its context), optionally with the values that describe the request
 * (book, chapter) for the callers that report them.
 */
public abstract class ResponseCallback2 extends ResponseCallback {

    protected Map<String, String> params;

    public ResponseCallback2(Context context) {
        super(context);
    }

    public ResponseCallback2(Context context, Map<String, String> params) {
        super(context);
        this.params = params;
    }
}
