/*
 * Opens the filtered comic list with title and keyword 悬疑 against the shop stub server and waits
 * for the first results. The server must return exactly one matching comic, 校园侦探; the wait accepts
 * any count, so the following assertion is what rules out extra matches.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.android.comicsisland.bean.VisitBookModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ComicFilterListActivityTest extends ShopServerTestBase {

	@Test
	public void theKeywordFiltersTheList() throws Exception {
		Intent intent = new Intent().putExtra("title", "悬疑").putExtra("keyword", "悬疑");
		ComicFilterListActivity activity = Robolectric.buildActivity(ComicFilterListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.search_result_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("校园侦探", ((VisitBookModel) list.getAdapter().getItem(0)).bigbook_name);
	}
}
