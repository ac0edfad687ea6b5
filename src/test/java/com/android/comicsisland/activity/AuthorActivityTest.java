/*
 * Checks that AuthorActivity loads three authors from the shop stub server and that tapping the
 * first opens ResultSearchActivity with the author's name as the keyword.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AuthorActivityTest extends ShopServerTestBase {

	@Test
	public void theAuthorsListAndOneOpensHisWorks() throws Exception {
		final AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class).setup().get();
		// The author list fills asynchronously, so the test waits until it is non-empty before
		// counting.
		waitUntil(() -> activity.authors.size() > 0);

		assertEquals(3, activity.authors.size());
		assertEquals("林青", activity.authors.get(0).name);
		assertEquals(1, activity.authors.get(0).totalbigbook);
		ListView list = (ListView) activity.findViewById(R.id.lv_author);
		// The row view is built only to pass to performItemClick as the clicked view.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultSearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("林青", started.getStringExtra("keyword"));
	}
}
