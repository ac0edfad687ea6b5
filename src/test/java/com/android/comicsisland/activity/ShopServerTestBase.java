package com.android.comicsisland.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.Data;
import stubserver.StubServer;

/**
 * Runs the shop screens against the stand-in server, reached through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopServerTestBase {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		Data.reset();
		server = StubServer.start(0).useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run the answers that arrive until the condition holds (at most 10 s). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}
}
