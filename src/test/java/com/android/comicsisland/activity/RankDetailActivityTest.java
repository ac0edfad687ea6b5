/*
 * Opens the level detail screen for user 1002 and waits until the server's answer fills the
 * current-level text. It then checks the current level 1, the next level 2 and the progress
 * 100/200, each shown after its string-resource prefix.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RankDetailActivityTest extends ShopServerTestBase {

	@Test
	public void theUsersLevelAndTheNextShow() throws Exception {
		Intent intent = new Intent().putExtra("userid", "1002");
		RankDetailActivity activity = Robolectric.buildActivity(RankDetailActivity.class, intent).setup().get();
		final TextView current = (TextView) activity.findViewById(R.id.level_current);
		// The level arrives from the server in the background, so no label is read until the
		// current-level text is set.
		waitUntil(() -> current.getText().length() > 0);

		// Each level label ends with a space after the number.
		assertEquals(activity.getString(R.string.lv) + "1 ", current.getText().toString());
		assertEquals(activity.getString(R.string.lv) + "2 ", ((TextView) activity.findViewById(R.id.level_next)).getText().toString());
		assertEquals(activity.getString(R.string.upgrade_progress) + "100/200",
				((TextView) activity.findViewById(R.id.upgrade_progress)).getText().toString());
	}
}
