/*
 * Opens the booklist tab against the test server and waits until its waterfall list holds three
 * booklists loaded after the banners, then checks the first one's name.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import com.android.comicsisland.bean.TabBooklistBean;
import com.android.comicsisland.waterfall.MultiColumnListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabBooklistActivityTest extends ShopServerTestBase {

	@Test
	public void theBooklistsLoadAfterTheBanners() throws Exception {
		TabBooklistActivity activity = Robolectric.buildActivity(TabBooklistActivity.class).setup().get();
		final MultiColumnListView list = (MultiColumnListView) activity.findViewById(R.id.staggeredGridView1);
		// The adapter may still be null before the answer arrives, so it is checked before its
		// count is read.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		TabBooklistBean first = (TabBooklistBean) list.getAdapter().getItem(0);
		assertEquals("热门推荐", first.name);
	}
}
