/*
 * Runs every request through execute, which opens an HttpURLConnection on a daemon thread pool. It
 * writes an optional UTF-8 body, reads the reply and hands it to deliver, which posts the outcome
 * to the main looper. The public methods only choose the method, the content type and the body.
 * That body is a JSON text, URL-encoded form fields, or nothing for a GET whose query is the
 * encoded map. HttpClient uses EXECUTOR and MAIN too.
 */
package com.android.comicsisland.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's requests: each runs on a background thread with HttpURLConnection, and its answer reaches the
 * ResponseCallback on the main thread. Bodies are JSON (a JSONObject or a JSON text) or form fields (a map).
 */
public class HttpRequest {

    /**
     * A cached pool reuses idle threads and creates new ones as needed, so concurrent requests do
     * not wait behind each other.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "comicsisland-request");
            // Daemon threads do not keep the process's JVM alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Built on the main looper, so every callback runs on the UI thread.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 20000;

    public static void post(Context context, String url, JSONObject json, ResponseCallback callback) {
        // A null JSONObject is sent as the text "{}".
        postString(context, url, json == null ? "{}" : json.toString(), callback);
    }

    public static void postJson(Context context, String url, JSONObject json, ResponseCallback callback) {
        // Behaves exactly like post with a JSONObject.
        post(context, url, json, callback);
    }

    /** POSTs a JSON text. */
    public static void postString(Context context, String url, String json, ResponseCallback callback) {
        execute(url, "POST", "application/json; charset=UTF-8", json, callback);
    }

    /** POSTs the map as form fields. */
    public static void post(Context context, String url, Map<String, String> params, ResponseCallback callback) {
        execute(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", encode(params), callback);
    }

    /** GETs the url with the map as its query. */
    public static void requestWithParams(Context context, String url, Map<String, String> params, ResponseCallback callback) {
        String query = encode(params);
        // Example: url "list?x=1" with the map {a: "b c"} becomes "list?x=1&a=b+c". With an empty
        // or null map, the url is used unchanged.
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        execute(fullUrl, "GET", null, null, callback);
    }

    /**
     * Each key and value is URL-encoded as UTF-8 and joined as key=value with '&', in the map's
     * iteration order. A null value gives "key=", and a null map gives "".
     */
    static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                // UTF-8 is always supported, so this is not expected; it is wrapped as unchecked
                // in case it happens.
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }

    /** Runs one request in the background and hands its answer to the callback on the main thread. */
    static void execute(final String url, final String method, final String contentType, final String body,
            final ResponseCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                Throwable failure = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method);
                    // A GET passes a null body, so it sends neither output nor a Content-Type.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        OutputStream output = connection.getOutputStream();
                        try {
                            output.write(body.getBytes("UTF-8"));
                        } finally {
                            output.close();
                        }
                    }
                    int status = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which can be null.
                    InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    response = input == null ? null : CommonUtils.readStream(input);
                    // A status other than 200 is a failure, but the body that was read is still
                    // handed on.
                    if (status != HttpURLConnection.HTTP_OK) {
                        failure = new IOException("HTTP " + status + " for " + url);
                    }
                } catch (Throwable t) {
                    failure = t;
                } finally {
                    // The connection is null when the URL or openConnection throws, so there is
                    // nothing to close then.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // This runs on the background thread; deliver moves the outcome to the main
                // thread.
                deliver(callback, response, failure);
            }
        });
    }

    static void deliver(final ResponseCallback callback, final String response, final Throwable failure) {
        // With a null callback nothing is posted, although the request has already run.
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.onResponseSuc(response);
                } else {
                    callback.onResponseFail(failure, response);
                }
            }
        });
    }
}
