/*
 * Runnable that sends a GET to the given URL, prints the response body to standard output and then
 * finishes the share listener's activity. The finally block closes the activity whether the
 * request succeeds or throws, and each exception is only printed.
 */
package com.android.comicsisland.activity;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class UrlRequestRunnable implements Runnable {
    final ShareActivityClickListener owner;
    private final String url;

    UrlRequestRunnable(ShareActivityClickListener listener, String url) {
        owner = listener;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            // The request must run off the main thread, since Android forbids network access
            // there; each run creates a new DefaultHttpClient.
            HttpResponse execute = new DefaultHttpClient().execute(new HttpGet(url));
            String entityUtils = EntityUtils.toString(execute.getEntity());
            System.out.println("strResult===========" + entityUtils);
            execute.getStatusLine().getStatusCode();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            owner.activity.finish();
        }
    }
}
