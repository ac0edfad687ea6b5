package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.android.comicsisland.adapter.FirstRecommendAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstRecommendActivityTest extends ShopServerTestBase {

	@Test
	public void theOfferedComicsListAndAPickedOneIsAdded() throws Exception {
		final FirstRecommendActivity activity = Robolectric.buildActivity(FirstRecommendActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
		waitUntil(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 0);

		// the most read comic comes first
		list.getChildAt(0).performClick();
		FirstRecommendAdapter adapter = (FirstRecommendAdapter) list.getAdapter();
		assertTrue(adapter.getItem(0).isClicked);
		assertEquals("海岛冒险", adapter.getItem(0).bigbook_name);
		activity.findViewById(R.id.add_collect).performClick();
		assertEquals(TabSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPickedComicIsStoredInTheCollection() throws Exception {
		BookDetailActivityTest.ReaderTestDb.reset();
		final FirstRecommendActivity activity = Robolectric.buildActivity(FirstRecommendActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
		waitUntil(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 0);

		list.getChildAt(0).performClick();
		final String bigBookId = ((FirstRecommendAdapter) list.getAdapter()).getItem(0).bigbook_id;
		activity.findViewById(R.id.add_collect).performClick();
		waitUntil(() -> BookDetailActivityTest.ReaderTestDb.count("select MID from MY_COLLECTION where BIGMID = ?", bigBookId) == 1);
	}
}
