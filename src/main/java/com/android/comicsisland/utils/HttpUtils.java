/*
 * Every public request form leads into request: get and httpGet run it on the calling thread and
 * return the body, while the callback forms pass url, optional JSON body and callback to async.
 * async runs request on a pooled worker thread and posts the result back through a main-looper
 * Handler. A null body means GET and a non-null one means a JSON POST.
 */
package com.android.comicsisland.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plain GET and POST requests with HttpURLConnection: blocking forms that return the body (null on failure),
 * and background forms whose body reaches an HttpCallback on the main thread.
 */
public class HttpUtils {

    /** Receives a response body (null when the request failed) on the main thread. */
    public interface HttpCallback {
        /**
         * All three methods are empty by default, and async calls each of them in turn with the
         * same result, so an implementation should override just one; overriding two handles the
         * same body twice.
         */
        default void onResult(String result) {
        }

        default void onSuccess(String result) {
        }

        default void onResponse(String result) {
        }
    }

    /**
     * A cached pool makes a new thread whenever none is idle, so simultaneous requests are not
     * queued behind each other; daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "comicsisland-request");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Blocks until the body arrives or a 15-second timeout fires; on the main thread Android
     * refuses network access, and that exception is caught here, giving null.
     */
    public static String get(String url) {
        return request(url, null);
    }

    public static String httpGet(String url) {
        return request(url, null);
    }

    public static void get(String url, HttpCallback callback) {
        async(url, null, callback);
    }

    public static void sendGet(String url, HttpCallback callback) {
        async(url, null, callback);
    }

    public static void sendRequest(String url, HttpCallback callback) {
        async(url, null, callback);
    }

    /** POSTs a JSON text. */
    public static void post(String url, String json, HttpCallback callback) {
        async(url, json, callback);
    }

    private static void async(final String url, final String body, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result = request(url, body);
                // Delivery is moved onto the main thread so callbacks can touch views; with a null
                // callback the request still runs and its result is dropped.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                            callback.onSuccess(result);
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    private static String request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The body is written and its stream closed before getResponseCode, which is what
                // sends the request and waits for the reply.
                OutputStream output = connection.getOutputStream();
                output.write(body.getBytes("UTF-8"));
                output.close();
            }
            // Any status but 200, including other 2xx codes such as 204, returns null just like a
            // network error, so callers cannot tell the causes apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return CommonUtils.readStream(connection.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
