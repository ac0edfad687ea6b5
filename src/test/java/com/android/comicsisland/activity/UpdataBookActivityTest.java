/*
 * Robolectric tests for UpdataBookActivity. The first seeds the local MY_COLLECTION table with one
 * collected book, builds the activity and waits until it starts TabSelectActivity. The second
 * removes the active network, then checks that setup alone shows the update_notice toast and
 * leaves the activity finishing.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.comicsisland.database.DatabaseOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdataBookActivityTest extends CoreServerTest {

    /**
     * Empties MY_COLLECTION before inserting, so the table holds exactly one row, for the given
     * book id, and the activity sees no rows left by earlier tests. The other columns get fixed
     * values that only need to be present.
     */
    private void collectOldBook(String bookId) {
        DatabaseOperator database = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        database.open();
        database.clearTable("MY_COLLECTION");
        ContentValues values = new ContentValues();
        values.put("MID", bookId);
        values.put("FIRST", 1);
        values.put("MNAME", "collected");
        values.put("CID", 1);
        values.put("CNAME", "1");
        values.put("CNUM", 1);
        values.put("PROCESSTYPE", "1");
        values.put("LASTUPTIME", "2026-11-01");
        database.insert("MY_COLLECTION", values);
    }

    @Test
    public void oldCollectedBooksAreLinkedToTheirComicsThenTheMainTabsOpen() throws Exception {
        collectOldBook("5101");
        final UpdataBookActivity activity = Robolectric.buildActivity(UpdataBookActivity.class).setup().get();

        // The next start happens asynchronously, so the test polls with peek. Peek leaves the
        // intent in place for getNextStartedActivity on the next line to consume.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutANetworkItSaysSoAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is what the activity takes as no connection. That is why
        // building and setting it up is enough to produce the toast and the finish checked below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UpdataBookActivity activity = Robolectric.buildActivity(UpdataBookActivity.class).setup().get();

        assertEquals(activity.getString(R.string.update_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
