/*
 * Sends http requests off the main thread and reports each outcome to an AbstractCallback through
 * a main-looper Handler. Every get and post overload builds an HttpGet or HttpPost and passes it
 * to send. The task that send submits posts onStart, executes the request on this instance's
 * client, then posts onSuccess or onFailure followed by onFinish. Requests sent with a Context are
 * recorded under it, so cancelRequests can stop them together. Call setClientConfig before
 * sending, because the user agent it sets lives in the client parameters that each request uses.
 */
package com.android.comicsisland.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Asynchronous http client: runs each request on a worker thread and reports to its
 * {@link AbstractCallback} on the main thread. The system's proxy settings apply; http addresses only.
 */
public class HttpClient {
    /**
     * Static, so every HttpClient instance shares one pool; the cached pool starts a new thread
     * when all are busy and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * One client per instance; the pooling connection manager lets several pool threads execute on
     * it at the same time.
     */
    private final DefaultHttpClient httpClient = createHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a Context that is no longer referenced elsewhere drop out along with its
     * futures; all access synchronizes on the map itself.
     */
    private final Map<Context, List<Future<?>>> requestMap = new WeakHashMap<Context, List<Future<?>>>();

    /** A client for http addresses that takes the system's proxy settings. */
    private static DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http on port 80 is registered, so an https address fails inside execute and reaches
        // onFailure.
        schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager(schemeRegistry));
        client.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
        return client;
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    public void setClientConfig(ClientConfig clientConfig) {
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, clientConfig.getUserAgent());
    }

    public static String getUrlWithQueryString(String url, RequestParams params) {
        if (params != null) {
            String query = params.toString();
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
        }
        return url;
    }

    public static String buildUrl(String url, RequestParams params) {
        return getUrlWithQueryString(url, params);
    }

    /**
     * Without a Context the request is not recorded, so cancelRequests cannot reach it.
     */
    public void get(String url, RequestParams params, AbstractCallback callback) {
        get(null, url, params, callback);
    }

    public void get(Context context, String url, RequestParams params, AbstractCallback callback) {
        send(context, new HttpGet(getUrlWithQueryString(url, params)), callback);
    }

    public void post(String url, RequestParams params, AbstractCallback callback) {
        post(null, url, params, callback);
    }

    public void post(Context context, String url, RequestParams params, AbstractCallback callback) {
        HttpPost post = new HttpPost(url);
        if (params != null) {
            try {
                post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        send(context, post, callback);
    }

    /**
     * The entity goes out as given; a non-null contentType is set as the request's Content-Type
     * header.
     */
    public void post(Context context, String url, HttpEntity entity, String contentType, AbstractCallback callback) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        send(context, post, callback);
    }

    /**
     * The list is taken out under the lock and cancelled outside it, so a second call for the same
     * Context finds nothing. With mayInterruptIfRunning false, a request that is already running
     * still delivers its result.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        List<Future<?>> requests;
        synchronized (requestMap) {
            requests = requestMap.remove(context);
        }
        if (requests != null) {
            for (Future<?> request : requests) {
                request.cancel(mayInterruptIfRunning);
            }
        }
    }

    private void send(Context context, final HttpUriRequest request, final AbstractCallback callback) {
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                // Posted from the worker before executing, so onStart reaches the main queue ahead
                // of the result.
                deliver(callback, 0, null, null);
                String body = null;
                Throwable error = null;
                try {
                    HttpResponse response = httpClient.execute(request);
                    HttpEntity entity = response.getEntity();
                    // Decoded as UTF-8 unless the response names its own charset.
                    body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
                    int status = response.getStatusLine().getStatusCode();
                    // A status such as 404 becomes an HttpResponseException, while the body read
                    // above is kept for onFailure.
                    if (status >= 300) {
                        error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                    }
                } catch (Throwable t) {
                    error = t;
                    // Any throwable, including one raised while reading the body, replaces the
                    // body with its message, which may be null.
                    body = t.getMessage();
                }
                // A task interrupted by cancelRequests, or an aborted request, posts neither a
                // result nor onFinish.
                if (!Thread.currentThread().isInterrupted() && !request.isAborted()) {
                    deliver(callback, error == null ? 1 : 2, body, error);
                }
            }
        });
        if (context != null) {
            synchronized (requestMap) {
                List<Future<?>> requests = requestMap.get(context);
                if (requests == null) {
                    requests = new ArrayList<Future<?>>();
                    requestMap.put(context, requests);
                }
                requests.add(future);
            }
        }
    }

    /** what: 0 start, 1 success, 2 failure (both followed by finish) */
    private void deliver(final AbstractCallback callback, final int what, final String body, final Throwable error) {
        // Without a callback the request still runs and nothing is posted.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    callback.onStart();
                    return;
                }
                if (what == 1) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(error, body);
                }
                // onFinish follows only a result; the start message returns above without it.
                callback.onFinish();
            }
        });
    }
}
