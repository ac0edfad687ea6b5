package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ComicNewBooklistActivityTest extends ShopServerTestBase {

	@Test
	public void theBooklistsListAndOneOpensItsDetail() throws Exception {
		ComicNewBooklistActivity activity = Robolectric.buildActivity(ComicNewBooklistActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.booklist_listview);
		waitUntil(() -> list.getAdapter().getCount() == 3);

		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BooklistDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2", started.getStringExtra("keyword"));
		assertEquals("新作速递", started.getStringExtra("tittle"));
	}
}
