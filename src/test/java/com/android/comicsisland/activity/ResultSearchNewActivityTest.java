/*
 * Opens the newer search results screen with a keyword and waits until the list on the pager's
 * first page has items. The case then expects a single hit with the expected comic name.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.comicsisland.bean.HistorySearchBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResultSearchNewActivityTest extends ShopServerTestBase {

	@Test
	public void theComicsTabListsTheHitsOfTheKeyword() throws Exception {
		Intent intent = new Intent().putExtra("keyword", "机械");
		ResultSearchNewActivity activity = Robolectric.buildActivity(ResultSearchNewActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.search_result_rv_viewPager);
		waitUntil(() -> {
			// The pager may not have created its first page when the answer arrives, so the check
			// tolerates a missing child or list before it reads the adapter count.
			ListView list = pager.getChildCount() == 0 ? null : (ListView) pager.getChildAt(0).findViewById(R.id.search_result_list);
			return list != null && list.getAdapter().getCount() > 0;
		});

		// The list is looked up again after the wait, because the lambda's local copy is not
		// visible here.
		ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.search_result_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("机械之心", ((HistorySearchBean) list.getAdapter().getItem(0)).name);
	}
}
