/*
 * Tests BookShopActivity against the shop stub server: banners and comic groups load and a cover
 * opens its comic, each of two banner pages has a picture, a missing banner set shows the server
 * toast without loading groups, and a group with no books keeps no grid adapter from a reused row.
 * Tests that load banners stop the slideshow in finally.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BookShopActivityTest extends ShopServerTestBase {

	@Test
	public void bannersAndGroupsLoadAndACoverOpensItsComic() throws Exception {
		final BookShopActivity activity = Robolectric.buildActivity(BookShopActivity.class).setup().get();
		try {
			// Three groups means loading has finished; the checks below need it.
			waitUntil(() -> activity.bookList.size() == 3);

			assertEquals(2, activity.bannerList.size());
			assertEquals("海岛冒险 新章上线", ((TextView) activity.findViewById(R.id.sub)).getText().toString());
			ListView listView = (ListView) activity.findViewById(R.id.listview);
			ListAdapter adapter = listView.getAdapter();
			// The list holds one row beyond the three groups.
			assertEquals(3 + 1, adapter.getCount());

			View row = adapter.getView(1, null, listView);
			GridView grid = (GridView) row.findViewById(R.id.horizongridview);
			// Clicking the first cover in row 1's grid must open the detail of comic 101.
			grid.performItemClick(null, 0, 0);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
			assertEquals("101", started.getStringExtra("bigBookId"));
		} finally {
			// Stops the banner slideshow even when an assertion fails, so it does not keep running
			// after the test.
			activity.setSlideshowStopped(true);
		}
	}

	@Test
	public void eachPageOfTwoBannersHasAPictureWhenSwipedTo() throws Exception {
		final BookShopActivity activity = Robolectric.buildActivity(BookShopActivity.class).setup().get();
		try {
			waitUntil(() -> activity.viewPager != null && activity.viewPager.getAdapter() != null && activity.viewPager.getWidth() > 0);
			assertEquals(2, activity.bannerList.size());

			// Jumps to page 1 without animation, then waits for the layout pass before checking
			// the pages.
			activity.viewPager.setCurrentItem(1, false);
			waitUntil(() -> !activity.viewPager.isLayoutRequested());
			assertTrue(hasPageAt(activity.viewPager, 2));
		} finally {
			activity.setSlideshowStopped(true);
		}
	}

	@Test
	public void noBannersShowTheServerToastAndTheGroupsAreNotAsked() throws Exception {
		// the server answers an ad group that has no adverts with those of group 0
		com.google.gson.JsonArray adverts = stubserver.Data.get().list("adverts");
		// Iterates from the end so removing an entry does not shift the ones not yet visited.
		for (int i = adverts.size() - 1; i >= 0; i--) {
			String group = adverts.get(i).getAsJsonObject().get("adgroupid").getAsString();
			if ("7".equals(group) || "0".equals(group)) {
				adverts.remove(i);
			}
		}
		final BookShopActivity activity = Robolectric.buildActivity(BookShopActivity.class).setup().get();
		waitUntil(() -> ShadowToast.getLatestToast() != null);

		assertEquals("亲！服务器出问题了，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.bannerList.size());
		// No banners means the groups are never asked, so both lists stay empty.
		assertEquals(0, activity.bookList.size());
	}

	@Test
	public void aGroupWithoutBooksKeepsNoneOfTheBooksOfTheRowItReuses() throws Exception {
		stubserver.Data.get().list("albums").get(2).getAsJsonObject().add("bookids", new com.google.gson.JsonArray());
		final BookShopActivity activity = Robolectric.buildActivity(BookShopActivity.class).setup().get();
		try {
			waitUntil(() -> activity.bookList.size() == 3);
			ListView listView = (ListView) activity.findViewById(R.id.listview);
			ListAdapter adapter = listView.getAdapter();

			// Row 3 is built with row 1's view as convertView, so a grid adapter left over from
			// row 1 would surface here; it must be null.
			View row = adapter.getView(3, adapter.getView(1, null, listView), listView);

			assertNull(((GridView) row.findViewById(R.id.horizongridview)).getAdapter());
		} finally {
			activity.setSlideshowStopped(true);
		}
	}
}
