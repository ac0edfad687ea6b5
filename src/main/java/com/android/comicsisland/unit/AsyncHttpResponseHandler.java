package com.android.comicsisland.unit;

import com.android.comicsisland.http.AbstractCallback;

/**
 * The answer callback of the asynchronous HTTP client under the name the older screens use.
 */
public abstract class AsyncHttpResponseHandler extends AbstractCallback {
}
