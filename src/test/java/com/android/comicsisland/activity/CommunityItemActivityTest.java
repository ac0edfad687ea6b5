/*
 * Starts the discussion screen with the bigbookid and bookname extras for book 101. It polls
 * through the base class's waitFor, which idles the main looper in 50 ms steps, until the
 * activity's noticeAdapter has rows and its discussList is not empty. A false result from the wait
 * fails the test.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A book's discussion page opens with its pinned notices over its posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityItemActivityTest extends CoreServerTest {

    @Test
    public void opensWithItsNoticesAndPosts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityItemActivity.class)
                .putExtra("bigbookid", "101").putExtra("bookname", "海岛冒险");
        final CommunityItemActivity activity = Robolectric.buildActivity(CommunityItemActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> activity.noticeAdapter.getCount() > 0 && !activity.discussList.isEmpty()));
    }
}
