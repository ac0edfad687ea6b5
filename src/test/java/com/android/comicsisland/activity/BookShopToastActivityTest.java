/*
 * Checks that a tap on the notice image of BookShopToastActivity finishes it, using the shop stub
 * server base.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookShopToastActivityTest extends ShopServerTestBase {

	@Test
	public void aTapOnTheNoticeClosesIt() throws Exception {
		BookShopToastActivity activity = Robolectric.buildActivity(BookShopToastActivity.class).setup().get();

		activity.findViewById(R.id.image).performClick();

		assertTrue(activity.isFinishing());
	}
}
