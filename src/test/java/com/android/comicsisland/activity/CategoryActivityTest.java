/*
 * Opens the category screen against the shop stub server and waits until its selection grid holds
 * at least three entries. It then expects the first entry's name to be 热门推荐, so the selected
 * specials come ahead of the rest.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.android.comicsisland.bean.CgySelectModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryActivityTest extends ShopServerTestBase {

	@Test
	public void theSelectedSpecialsShowFirst() throws Exception {
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gv_select);
		waitUntil(() -> grid.getAdapter().getCount() >= 3);

		assertEquals("热门推荐", ((CgySelectModel) grid.getAdapter().getItem(0)).name);
	}
}
