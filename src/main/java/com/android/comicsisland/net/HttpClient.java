/*
 * Sends a multipart/form-data POST built from a RequestParams and reports the outcome to a
 * ResponseHandler on the main thread. post runs on HttpRequest's shared background pool. It opens
 * the connection, writes the whole body that multipart returns, then reads the status and the
 * body. It then posts one Runnable to HttpRequest.MAIN. A status other than 200, or any throwable
 * along the way, becomes a failure that still carries whatever body was read.
 */
package com.android.comicsisland.net;

import android.content.Context;

import com.android.comicsisland.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Multipart uploads (text fields and image files) with HttpURLConnection, run in the background; the answer
 * reaches the ResponseHandler on the main thread.
 */
public class HttpClient {

    /**
     * The same text goes into the Content-Type header and between every part, so the header and
     * the body always agree on it.
     */
    private static final String BOUNDARY = "----comicsisland-boundary";

    /**
     * Milliseconds, used for both the connect and the read timeout. The value is read when the
     * background task runs, so set it before calling post.
     */
    private int timeout = 20000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void post(Context context, final String url, final RequestParams params, final ResponseHandler handler) {
        HttpRequest.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String response = null;
                Throwable failure = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    try {
                        DataOutputStream output = new DataOutputStream(connection.getOutputStream());
                        try {
                            // multipart builds the entire body in memory first. Closing the stream
                            // in finally ends the body before the status is read.
                            output.write(multipart(params));
                        } finally {
                            output.close();
                        }
                        status = connection.getResponseCode();
                        // Statuses of 400 and above are read from the error stream, which can be
                        // null, so the body may be null.
                        InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                        response = input == null ? null : CommonUtils.readStream(input);
                    } finally {
                        // The connection is closed even when writing or reading throws; the outer
                        // catch then records that throwable.
                        connection.disconnect();
                    }
                    // Only 200 counts as success: a 201, for example, still goes to onFailure
                    // along with its body.
                    if (status != HttpURLConnection.HTTP_OK) {
                        failure = new IOException("HTTP " + status + " for " + url);
                    }
                } catch (Throwable t) {
                    failure = t;
                }
                // These are copied into final locals so the main-thread Runnable can capture them.
                final int code = status;
                final String body = response;
                final Throwable error = failure;
                HttpRequest.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null handler is only checked here, on the main thread, so the upload
                        // itself still runs.
                        if (handler == null) {
                            return;
                        }
                        if (error == null) {
                            handler.onSuccess(code, body);
                        } else {
                            handler.onFailure(error, body);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes one part per text field, then one part per file with its file name and an
     * octet-stream type, then the closing boundary. With null params only the closing boundary is
     * written.
     */
    private static byte[] multipart(RequestParams params) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> field : params.fields.entrySet()) {
                // Example: field "a" with value "b" becomes "--" + BOUNDARY, a CRLF, then
                // Content-Disposition with name="a", a blank line, then "b" and a CRLF. A null
                // value becomes an empty string.
                output.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + (field.getValue() == null ? "" : field.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> file : params.files.entrySet()) {
                output.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // A missing file throws FileNotFoundException, which the caller's catch turns into
                // onFailure.
                CommonUtils.copyStream(new FileInputStream(file.getValue()), output);
                // Each file's bytes end with a CRLF before the next boundary.
                output.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The trailing "--" after the boundary closes the multipart body.
        output.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return output.toByteArray();
    }
}
