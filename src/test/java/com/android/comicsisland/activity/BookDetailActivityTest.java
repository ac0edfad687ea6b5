/*
 * Tests the comic detail screen for comic 101: its title, author and sources load, and the collect
 * button toggles a MY_COLLECTION row. Two tests cut the network through the shadowed
 * ConnectivityManager, once before opening, expecting a toast and an empty title, and once between
 * collect taps, expecting the failed tap to change nothing. ReaderTestDb reopens the app's shared
 * database for each test's application and offers single-value and row-count queries.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.database.DatabaseOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest extends CoreServerTest {

    @Before
    public void freshDatabase() {
        ReaderTestDb.reset();
    }

    /**
     * Passes the comic's id as the bigBookId extra and runs the full create, start and resume
     * setup.
     */
    private static BookDetailActivity open(String bigBookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bigBookId", bigBookId);
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailAndSourcesLoadThenCollectAndUncollect() throws Exception {
        final BookDetailActivity detail = open("101");
        final TextView title = (TextView) detail.findViewById(R.id.title);
        assertTrue(waitFor(() -> "海岛冒险".equals(title.getText().toString())));
        assertEquals("林青", ((TextView) detail.findViewById(R.id.author)).getText().toString());
        final ListView sources = (ListView) detail.findViewById(R.id.partlistView);
        // Collecting is tested only once the sources list holds its single entry, so the detail
        // has fully loaded.
        assertTrue(waitFor(() -> sources.getAdapter().getCount() == 1));

        Button collect = (Button) detail.findViewById(R.id.collectbtn);
        assertEquals(detail.getString(R.string.add_book), collect.getText().toString());
        collect.performClick();
        assertEquals(detail.getString(R.string.move_book), collect.getText().toString());
        // Collecting stores the comic's MID, 5101, in a row keyed by the big book id 101.
        assertEquals("5101", ReaderTestDb.single("select MID from MY_COLLECTION where BIGMID = ?", "101"));

        collect.performClick();
        assertEquals(detail.getString(R.string.add_book), collect.getText().toString());
        assertEquals(0, ReaderTestDb.count("select MID from MY_COLLECTION where BIGMID = ?", "101"));
    }

    @Test
    public void aCollectTapWhileOfflineLeavesTheNextTapToCollect() throws Exception {
        final BookDetailActivity detail = open("101");
        final ListView sources = (ListView) detail.findViewById(R.id.partlistView);
        assertTrue(waitFor(() -> sources.getAdapter().getCount() == 1));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored after the offline tap.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Button collect = (Button) detail.findViewById(R.id.collectbtn);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        collect.performClick();
        // The offline tap must show the network error without flipping the button, so the very
        // next tap online collects instead of uncollecting.
        assertEquals(detail.getString(R.string.detail_net_error), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        collect.performClick();

        assertEquals(detail.getString(R.string.move_book), collect.getText().toString());
        assertEquals("5101", ReaderTestDb.single("select MID from MY_COLLECTION where BIGMID = ?", "101"));
    }

    @Test
    public void offlineTheDetailSaysTheNetworkIsMissing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BookDetailActivity detail = open("101");
        assertEquals(detail.getString(R.string.detail_net_error), ShadowToast.getTextOfLatestToast());
        // Nothing loaded, so the title view keeps its empty text.
        assertEquals("", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    /** The shared database of the app, reopened for each test's fresh application. */
    public static final class ReaderTestDb {

        /**
         * Closes the singleton if a previous test left it open, points it at the current test's
         * application and opens it again, so queries run against this test's application.
         */
        public static void reset() {
            DatabaseOperator database = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
            if (database.isOpen()) {
                database.close();
            }
            database.setContext(RuntimeEnvironment.getApplication());
            database.open();
        }

        public static int count(String sql, String... args) {
            Cursor cursor = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
            try {
                // The row count is read before the finally block closes the cursor; the caller
                // gets only the number.
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        public static String single(String sql, String... args) {
            Cursor cursor = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
            try {
                // First column of the first row, or null when the query matches nothing.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
    }
}
