/*
 * Performs one blocking HTTP request per load call over HttpURLConnection and reports the outcome
 * as a Result holding a status and data. It must run off the main thread, as BubbleApi arranges.
 * The Context argument is not kept; only the binary flag shapes the result.
 */
package com.peltario.txtreaderlib.network.http;

import android.content.Context;

import com.android.comicsisland.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Loads a url's body as bytes, blocking.
 */
public class HttpLoader {

    /**
     * In milliseconds and applied to both connecting and reading, so a stalled server fails after
     * at most 20 seconds in each phase.
     */
    private static final int TIMEOUT = 20000;

    private final boolean binary;

    public HttpLoader(Context context, boolean binary) {
        this.binary = binary;
    }

    public static class Result {
        public int status;
        public Object data;

        public boolean isSuccess() {
            // Success needs both status 200 and a body; any other status leaves data null.
            return status == HttpURLConnection.HTTP_OK && data != null;
        }
    }

    /**
     * GET the url with the given headers, or POST the body when one is given. The data is the
     * body's bytes, or its text when this loader is not binary.
     */
    public Result load(String url, Map<String, String> headers, byte[] body) {
        Result result = new Result();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body switches the request to POST; headers are set first because they cannot
            // change once output has started.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                try {
                    output.write(body);
                } finally {
                    output.close();
                }
            }
            result.status = connection.getResponseCode();
            if (result.status == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CommonUtils.copyStream(connection.getInputStream(), bytes);
                // Text mode decodes the body as UTF-8 whatever charset the response declares.
                result.data = binary ? bytes.toByteArray() : bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an I/O error, becomes status -1, so
            // isSuccess is false and callers never see an exception.
            result.status = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
