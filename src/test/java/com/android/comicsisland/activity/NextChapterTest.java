/*
 * Drives the comic reader from the part list to the next part. readPartAt opens SourcePartActivity
 * for book 5101 and taps a grid position, accepting the mobile-data dialog if one shows. It then
 * builds ComicViewActivity and ComicPortraitViewActivity from each screen's started intent, and
 * waits for three pages. Each test goes to the last page and calls onPullUpToRefresh. It then
 * checks either that the next part loads at its first page and is saved in MY_HISTORY, or that a
 * toast says there is no next part.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** In the comic reader, pulling past a part's last page opens the next part (the part list comes newest first). */
@RunWith(RobolectricTestRunner.class)
public class NextChapterTest extends CoreServerTest {

    @Before
    public void freshDatabase() {
        // Clears the reader database, so that history rows left by an earlier test cannot satisfy
        // the MY_HISTORY lookup at the end of the first test.
        BookDetailActivityTest.ReaderTestDb.reset();
    }

    @Test
    public void pullingPastTheLastPageOpensTheNextPartAtItsFirstPage() throws Exception {
        // Position 2 is the last grid cell, which is the oldest part (10101) because the list is
        // newest first, so a later part exists.
        final ComicPortraitViewActivity reader = readPartAt(2);
        assertEquals("10101", reader.partId);
        reader.viewPager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) reader.findViewById(R.id.textprogress)).getText().toString());

        // Keeps the current adapter so the wait below can tell when a new one is installed; page
        // counts alone can't show it, because both parts have three pages.
        final Object firstPartPages = reader.viewPager.getAdapter();
        reader.onPullUpToRefresh(null);
        assertTrue(waitFor(() -> reader.viewPager.getAdapter() != firstPartPages));
        assertEquals("10102", reader.partId);
        assertEquals(0, reader.viewPager.getCurrentItem());
        assertEquals("1/3", ((TextView) reader.findViewById(R.id.textprogress)).getText().toString());
        // The history row for store book 5101 must now name the part that was opened by the pull,
        // not the first one.
        assertEquals("10102", BookDetailActivityTest.ReaderTestDb.single("select CID from MY_HISTORY where MID = ?", "5101"));
    }

    @Test
    public void theNewestPartHasNoNextPart() throws Exception {
        // Position 0 is the newest part, 10103, so there is nothing after it.
        ComicPortraitViewActivity reader = readPartAt(0);
        assertEquals("10103", reader.partId);
        reader.viewPager.setCurrentItem(2);
        reader.onPullUpToRefresh(null);
        assertEquals(reader.getString(R.string.read_part_null), ShadowToast.getTextOfLatestToast());
        // The part id is unchanged, so no other part was loaded.
        assertEquals("10103", reader.partId);
    }

    /** Opens the part at the grid position of the source's part list, through ComicViewActivity, and waits for its pages. */
    private ComicPortraitViewActivity readPartAt(int position) throws Exception {
        Bundle book = new Bundle();
        book.putString("bigbook_id", "101");
        book.putString("bigbook_name", "海岛冒险");
        book.putString("book_id", "5101");
        book.putString("totalpart", "3");
        book.putString("progresstype", "1");
        book.putString("updatedate", "2026-12-01 10:00:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SourcePartActivity.class).putExtra("bookinfo", book);
        SourcePartActivity parts = Robolectric.buildActivity(SourcePartActivity.class, intent).setup().get();
        final GridView grid = (GridView) parts.findViewById(R.id.girdView);
        // The part list comes from the server in the background, so the grid is ready only once
        // its adapter holds all three parts.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        grid.performItemClick(null, position, position);
        // Depending on the network type, the tap may first show a confirmation; pressing its
        // positive button and idling the main looper lets the click go on to start the next
        // screen.
        AlertDialog mobileDataWarning = ShadowAlertDialog.getLatestAlertDialog();
        if (mobileDataWarning != null && mobileDataWarning.isShowing()) {
            mobileDataWarning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Robolectric only records the intents that activities start, so each next screen is built
        // by hand from the intent its caller started.
        ComicViewActivity view = Robolectric.buildActivity(ComicViewActivity.class, shadowOf(parts).getNextStartedActivity()).setup().get();
        final ComicPortraitViewActivity reader = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        // Pages load asynchronously; returning before all three are in would make the page and
        // progress checks race with the load.
        assertTrue(waitFor(() -> reader.pageList.size() == 3));
        return reader;
    }
}
