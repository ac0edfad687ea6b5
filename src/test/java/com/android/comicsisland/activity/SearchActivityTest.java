/*
 * Checks the search screen's hot words and subject grid, the handling of empty and filled
 * keywords, and the keyword history in the SEARCH_HISTORY table. Every case opens the screen
 * through open(), which stores it in screen. The @After method waits on that field until the
 * loading dialog has closed. historyRows reads the table directly, so the history checks do not
 * depend on the list's adapter.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.LinearLayout;

import com.android.comicsisland.database.DatabaseOperator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends ShopServerTestBase {

	/** The case's screen. */
	private SearchActivity screen;

	private SearchActivity open() {
		return screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/**
	 * A case ends once the answer that hides the screen's loading dialog has come, so that answer
	 * lands in its own case and dismisses no dialog of a window that a later case has gone past.
	 */
	@After
	public void waitForTheLoadingDialogToClose() throws Exception {
		waitUntil(() -> screen.getProgressDialog() == null || !screen.getProgressDialog().isShowing());
	}

	@Test
	public void hotWordsAndSubjectsLoad() throws Exception {
		final SearchActivity activity = open();
		final LinearLayout firstRow = (LinearLayout) activity.findViewById(R.id.hot_layout1);
		waitUntil(() -> firstRow.getChildCount() > 0);

		// Hot words are shown with three leading spaces before the keyword.
		assertEquals("   海岛冒险", ((android.widget.TextView) firstRow.getChildAt(0)).getText().toString());
		// the placeholder cell, then one cell per subject
		assertEquals(1 + 6, ((android.widget.GridView) activity.findViewById(R.id.mGridView)).getAdapter().getCount());
	}

	@Test
	public void anEmptyKeywordIsRefusedAndAKeywordOpensTheResults() {
		SearchActivity activity = open();
		activity.searchEdit.setText("");
		activity.findViewById(R.id.searchbtn).performClick();
		assertEquals(activity.getString(R.string.input_search), ShadowToast.getTextOfLatestToast());
		// After the empty keyword no activity was started; the second getNextStartedActivity then
		// sees only the results screen.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.searchEdit.setText("海岛");
		activity.findViewById(R.id.searchbtn).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultSearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("海岛", started.getStringExtra("keyword"));
	}

	@Test
	public void aSearchIsKeptInTheHistoryOnceAndTheHistoryClears() {
		SearchActivity activity = open();
		activity.searchEdit.setText("林青");
		// The same keyword is submitted twice and the table keeps a single row, so a repeated
		// search is not stored again.
		activity.submitSearch();
		activity.searchEdit.setText("林青");
		activity.submitSearch();
		assertEquals(1, historyRows(activity));

		// loadSearchHistory refills the list from the table before its rows are counted.
		activity.loadSearchHistory();
		// the keyword, then the row that clears the history
		assertEquals(2, activity.historyListView.getAdapter().getCount());
		// Position 1 is the clear row that follows the one keyword; clicking it empties both the
		// table and the list.
		activity.historyListView.performItemClick(null, 1, 1);
		assertEquals(0, historyRows(activity));
		assertEquals(0, activity.historyListView.getAdapter().getCount());
	}

	/**
	 * Counts every keyword row stored in SEARCH_HISTORY; the finally block closes the cursor even
	 * if counting throws.
	 */
	private static int historyRows(SearchActivity activity) {
		Cursor cursor = DatabaseOperator.getInstance(activity).rawQuery("select keyword from SEARCH_HISTORY", null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
