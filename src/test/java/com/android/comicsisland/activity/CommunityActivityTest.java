/*
 * Follows the bookshop's bell button into the community screen. Book 101's detail page is opened
 * on a reset reader database and the book is collected. Then the shop screen is started with its
 * slideshow stopped, its bell is clicked, and the started intent builds the community activity.
 * The test waits until the ad layout shows, the list has three rows and the pinned discussion is
 * set, then checks the second row's book name, content and reply count.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CommunityActivityTest extends ShopServerTestBase {

	@Test
	public void theBookshopBellOpensTheCommunityWithItsLists() throws Exception {
		BookDetailActivityTest.ReaderTestDb.reset();
		Intent book = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bigBookId", "101");
		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, book).setup().get();
		// The collect button is clicked only after the title and the one chapter row have loaded
		// from the server.
		waitUntil(() -> "海岛冒险".equals(((TextView) detail.findViewById(R.id.title)).getText().toString())
				&& ((ListView) detail.findViewById(R.id.partlistView)).getAdapter().getCount() == 1);
		detail.findViewById(R.id.collectbtn).performClick();

		BookShopActivity shop = Robolectric.buildActivity(BookShopActivity.class).setup().get();
		shop.setSlideshowStopped(true);
		shop.findViewById(R.id.btn_bell).performClick();
		final CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) community.findViewById(R.id.listview);
		final TextView pinned = (TextView) community.findViewById(R.id.text_discuss);
		waitUntil(() -> community.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3
				&& "地图的线索".equals(pinned.getText().toString()));

		assertEquals("新画的封面", ((TextView) community.findViewById(R.id.text_discuss_book)).getText().toString());
		// Renders row 1 through the adapter with no recycled view and reads its fields directly.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("海岛冒险", ((TextView) row.findViewById(R.id.bookname)).getText().toString());
		assertEquals("期待下一话", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.reply)).getText().toString());
	}
}
