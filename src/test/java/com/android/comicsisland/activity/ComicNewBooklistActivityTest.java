/*
 * Tests the new-booklist screen. Tapping a booklist starts the booklist detail screen with its
 * keyword and title extras. Recreating the activity, as a screen turn does, must leave a single
 * child in the content container rather than a second list.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ComicNewBooklistActivityTest extends ShopServerTestBase {

	@Test
	public void theBooklistsListAndOneOpensItsDetail() throws Exception {
		ComicNewBooklistActivity activity = Robolectric.buildActivity(ComicNewBooklistActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.booklist_listview);
		waitUntil(() -> list.getAdapter().getCount() == 3);

		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BooklistDetailActivity.class.getName(), started.getComponent().getClassName());
		// The booklist at position 1 must pass keyword 2, with its name 新作速递 under the tittle
		// extra.
		assertEquals("2", started.getStringExtra("keyword"));
		assertEquals("新作速递", started.getStringExtra("tittle"));
	}

	@Test
	public void turningTheScreenKeepsOneBooklistList() throws Exception {
		ActivityController<ComicNewBooklistActivity> controller = Robolectric.buildActivity(ComicNewBooklistActivity.class).setup();
		controller.recreate();
		ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.comicBookList_content);
		assertEquals(1, content.getChildCount());
	}
}
