/*
 * Runs the app-update download in NotificationService2 from an intent that names the app and its
 * URL. The service writes the file under appDownload on external storage and then starts an
 * install intent with the package-archive MIME type. Failure shows up instead as a toast.
 * downloadAnsweredWith points the HTTP proxy port at a local HttpServer for one run, so the
 * response body and its announced length are under the test's control. It restores the port
 * afterwards.
 */
package com.android.comicsisland.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.utils.FileTypeUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NotificationService2Test extends CoreServerTest {

    @Test
    public void theNewVersionIsDownloadedThenOfferedForInstall() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        // an SD card is in (FileTypeUtils reads the state once, when first used)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileTypeUtils.sdCardAvailable = true;
        Intent start = new Intent(application, NotificationService2.class)
                .putExtra("appName", "ComicsIsland").putExtra("downUrl", "http://api.example/app/ComicsIsland.apk");
        Robolectric.buildService(NotificationService2.class, start).create().startCommand(0, 1);

        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        assertTrue(waitFor(() -> shadowOf(application).peekNextStartedActivity() != null));
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is the last path segment of downUrl, stored in the appDownload folder; its
        // bytes must be the server's answer.
        File apk = new File(Environment.getExternalStorageDirectory(), "appDownload/ComicsIsland.apk");
        assertEquals("Comics Reader 2.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aDownloadWithoutALengthIsOfferedForInstall() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        // the answer is chunked (length 0), so no length is announced
        assertTrue(downloadAnsweredWith(0, () -> shadowOf(application).peekNextStartedActivity() != null));
        // The intent from the peek in the condition is taken here.
        assertEquals("application/vnd.android.package-archive", shadowOf(application).getNextStartedActivity().getType());
    }

    @Test
    public void aDownloadThatEndsShortIsReportedAsFailed() throws Exception {
        // the connection announces 100 bytes and ends after 6
        assertTrue(downloadAnsweredWith(100, () -> "【ComicsIsland】下载失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Starts the app download against a server of its own that answers "Comics" with the given announced length
     * (0: chunked) and waits for the condition.
     */
    private static boolean downloadAnsweredWith(long length, Callable<Boolean> condition) throws Exception {
        // Mounting storage and setting sdCardAvailable again lets this helper run in any order
        // against the other tests.
        final Application application = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileTypeUtils.sdCardAvailable = true;
        // Port 0 lets the system choose a free port; backlog 0 leaves the queue size to the
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The announced length is the case under test. With 100 the client expects 100 bytes,
            // but the handler writes only the 6 of "Comics".
            exchange.sendResponseHeaders(200, length);
            exchange.getResponseBody().write("Comics".getBytes("UTF-8"));
            // Closing the exchange ends the response, so with an announced 100 the client hits the
            // end of the stream after 6 bytes.
            exchange.close();
        });
        server.start();
        String proxyPort = System.getProperty("http.proxyPort");
        // Setting http.proxyPort to this server's port sends the service's HTTP request to the
        // local server.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Intent start = new Intent(application, NotificationService2.class)
                    .putExtra("appName", "ComicsIsland").putExtra("downUrl", "http://api.example/app/ComicsIsland.apk");
            Robolectric.buildService(NotificationService2.class, start).create().startCommand(0, 1);
            // The condition is waited on inside the try, so the proxy port and the server stay in
            // place until the download has finished or the wait ends.
            return waitFor(condition);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }
}
