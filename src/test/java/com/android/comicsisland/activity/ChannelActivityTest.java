/*
 * Opens the channel screen against the shop stub server, which starts with seven user channels and
 * twelve other ones. It taps the first other channel and idles the main looper so the posted
 * change runs, then expects the user grid to hold eight.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChannelActivityTest extends ShopServerTestBase {

	@Test
	public void aTappedOtherChannelJoinsTheUsersChannels() throws Exception {
		ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		GridView userChannels = (GridView) activity.findViewById(R.id.userGridView);
		GridView otherChannels = (GridView) activity.findViewById(R.id.otherGridView);
		assertEquals(7, userChannels.getAdapter().getCount());
		assertEquals(12, otherChannels.getAdapter().getCount());

		otherChannels.performItemClick(otherChannels.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(8, userChannels.getAdapter().getCount());
	}
}
