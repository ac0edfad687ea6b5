package com.android.comicsisland.unit;

/**
 * The request parameters of the asynchronous HTTP client under the name the older screens use.
 */
public class RequestParams extends com.android.comicsisland.http.RequestParams {
}
