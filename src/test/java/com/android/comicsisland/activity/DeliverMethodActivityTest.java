/*
 * Opens the delivery method screen, checks that its web view loaded the fixed delivery page, and
 * checks that the back button finishes the activity.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DeliverMethodActivityTest {

	@Test
	public void showsTheDeliveryPageAndBackCloses() {
		DeliverMethodActivity activity = Robolectric.buildActivity(DeliverMethodActivity.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		assertEquals("http://www.portal.example/toudi.html", Shadows.shadowOf(webView).getLastLoadedUrl());

		// performClick runs the click handler synchronously, so isFinishing is already true as
		// soon as the handler has called finish.
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}
}
