/*
 * Tests booklist 2: it lists a header and three comics, and adding the first comic from its row
 * puts it on the bookrack and in the signed-in user's server collection.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.tools.NetworkState;
import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Data;

public class BooklistDetailActivityTest extends ShopServerTestBase {

	@Test
	public void aBooklistShowsItsComics() throws Exception {
		Intent intent = new Intent().putExtra("type", "2").putExtra("keyword", "2").putExtra("tittle", "新作速递");
		BooklistDetailActivity activity = Robolectric.buildActivity(BooklistDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.topic_list);
		// the header, then the booklist's comics
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3);

		// The header shows the comic count followed by a localized suffix.
		assertEquals("3" + activity.getString(R.string.have_booklist_count),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.book_number_tv)).getText().toString());
		assertEquals("山海旅人", ((VisitBookModel) list.getAdapter().getItem(1)).bigbook_name);
	}

	/** Adds the first comic of a booklist (104) with its row's button: to the bookrack and the signed-in user's collection. */
	static void addFirstComic() throws Exception {
		Intent intent = new Intent().putExtra("type", "2").putExtra("keyword", "2").putExtra("tittle", "新作速递");
		final ListView list = (ListView) Robolectric.buildActivity(BooklistDetailActivity.class, intent).setup().get()
				.findViewById(R.id.topic_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3);
		list.getAdapter().getView(1, null, list).findViewById(R.id.add_favorite).performClick();
		// Waits for both effects: the stub server marks the user's collection of 104, and
		// MY_COLLECTION holds one row for it; the key embeds AppConfig.userInfo.uid, so a user
		// must be signed in first.
		waitUntil(() -> Data.get().marked("reader_collect", AppConfig.userInfo.uid + ":104")
				&& BookDetailActivityTest.ReaderTestDb.count("select MID from MY_COLLECTION where BIGMID = ?", "104") == 1);
	}

	@Test
	public void aComicAddedFromABooklistIsOnTheBookrackAndInTheUsersCollection() throws Exception {
		BookDetailActivityTest.ReaderTestDb.reset();
		AppConfig.userInfo.uid = "1001";
		try {
			addFirstComic();
			Robolectric.buildActivity(BookRackActivity.class).setup();
			// In NetworkState.collectionList the collected comics follow the adverts, so index
			// advertList.size() is the first comic, which must be the one just added.
			assertEquals("山海旅人", NetworkState.collectionList.get(NetworkState.advertList.size()).getMNAME());
		} finally {
			// The static uid is cleared even on failure so later tests start signed out.
			AppConfig.userInfo.uid = null;
		}
	}
}
