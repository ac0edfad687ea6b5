/*
 * Opens the recommendation screen against the shop stub server and checks which comic heads the
 * popularity row once the rows are filled.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RecommendActivityTest extends ShopServerTestBase {

	@Test
	public void theThreeRowsOfRecommendationsShow() throws Exception {
		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		final TextView firstTop = (TextView) activity.findViewById(R.id.top_name_1);
		// The rows are filled only when the server answers after setup returns, so the case polls
		// until the first name has text.
		waitUntil(() -> firstTop.getText().length() > 0);

		// the most read comic heads the popularity row
		assertEquals("海岛冒险", firstTop.getText().toString());
	}
}
