/*
 * Opens the search results screen with "keyword" in its intent and waits until historyList holds
 * results. The case then expects exactly one comic in it.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.comicsisland.bean.HistorySearchBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResultSearchActivityTest extends ShopServerTestBase {

	@Test
	public void aKeywordListsTheComicsOfItsNameAndAuthor() throws Exception {
		Intent intent = new Intent().putExtra("keyword", "林青");
		final ResultSearchActivity activity = Robolectric.buildActivity(ResultSearchActivity.class, intent).setup().get();
		waitUntil(() -> activity.historyList.size() > 0);

		// Only one comic in the store matches the keyword, so a second hit would fail here.
		assertEquals(1, activity.historyList.size());
		assertEquals("海岛冒险", ((HistorySearchBean) activity.historyList.get(0)).name);
	}
}
