/*
 * Checks that the filtered list loads its second page when scrolled to its end. Eleven comics of
 * the subject 短篇 are added to the server data. The first load fills a page of ten, and selecting
 * the last row loads the eleventh comic.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.android.comicsisland.bean.VisitBookModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Data;

public class ComicFilterListPagingTest extends ShopServerTestBase {

	@Test
	public void scrollingToTheEndLoadsTheSecondPage() throws Exception {
		// eleven comics of one subject: a page of ten, then one more; the best graded first
		for (int i = 1; i <= 11; i++) {
			JsonObject comic = new JsonObject();
			comic.addProperty("bigbookid", String.valueOf(900 + i));
			comic.addProperty("bookid", String.valueOf(9900 + i));
			comic.addProperty("name", "短篇" + i);
			comic.addProperty("subject", "短篇");
			// Scores fall from 19 for the first comic to 9 for the eleventh. Because the best
			// graded come first, 短篇11 ends up last, at index 10, on the second page.
			comic.addProperty("gradescore", String.valueOf(20 - i));
			Data.get().add("comics", "id", comic);
		}
		Intent intent = new Intent().putExtra("title", "短篇").putExtra("keyword", "短篇");
		ComicFilterListActivity activity = Robolectric.buildActivity(ComicFilterListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.search_result_list);
		waitUntil(() -> list.getAdapter().getCount() >= 10);
		assertEquals(10, list.getAdapter().getCount());

		list.setSelection(9);
		waitUntil(() -> list.getAdapter().getCount() > 10);

		assertEquals(11, list.getAdapter().getCount());
		assertEquals("短篇11", ((VisitBookModel) list.getAdapter().getItem(10)).bigbook_name);
	}
}
