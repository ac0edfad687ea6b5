package com.android.comicsisland.unit;

import com.android.comicsisland.http.HttpClient;

/**
 * The asynchronous HTTP client under the name the older screens use.
 */
public class AsyncHttpClient extends HttpClient {
}
