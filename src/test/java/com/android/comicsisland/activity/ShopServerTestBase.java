package com.android.comicsisland.activity;

import static org.junit.Assert.assertTrue;

import com.android.comicsisland.utils.AppInitUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The shop screens' tests: against the stand-in server (CoreServerTest), with the image loader set
 * up as the start screen does before any shop screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopServerTestBase extends CoreServerTest {

	@Before
	public void initImageLoader() {
		AppInitUtils.init(RuntimeEnvironment.getApplication());
	}

	/** Lets the main looper run the answers that arrive until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		assertTrue("condition not met in time", waitFor(condition));
	}
}
