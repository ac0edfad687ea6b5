package com.android.comicsisland.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Data;
import stubserver.StubServer;

/**
 * Base of the tests that drive screens against the stand-in server: starts it for the class, resets its data before
 * each test, and waits for the app's background requests to come back to the main thread.
 */
public abstract class CoreServerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetData() throws Exception {
        Data.reset();
        // the install address's FileProvider keeps the storage roots of the first test that used it; each test's storage is another folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper, its clock moving on with the time waited, until condition holds (at most about five seconds). */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Whether a laid-out page of the pager stands at the given page place (its left edge at page widths from the start). */
    protected static boolean hasPageAt(ViewGroup pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
                return true;
            }
        }
        return false;
    }
}
