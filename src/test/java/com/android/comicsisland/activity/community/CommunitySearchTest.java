/*
 * Opens the community search result screen with a "keyword" extra and reads the lists of its first
 * two fragments. "画" gives one post text and one topic; an unknown keyword leaves the post list
 * empty after a full wait.
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.ResultSearchCommunityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The community search: a keyword finds posts, topics and users; an unknown one finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySearchTest extends CoreServerTest {

    private static ResultSearchCommunityActivity search(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultSearchCommunityActivity.class)
                .putExtra("keyword", keyword);
        return Robolectric.buildActivity(ResultSearchCommunityActivity.class, intent).setup().get();
    }

    @Test
    public void aKeywordFindsItsPostsAndTopics() throws Exception {
        ResultSearchCommunityActivity result = search("画");
        // Fragment 0 holds the post results and fragment 1 the topics; each fragment's root view
        // is its ListView.
        final ListView posts = (ListView) result.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(waitFor(() -> posts.getAdapter().getCount() == 1));
        // The adapter items compare as plain strings: the post's text, and the topic name wrapped
        // in #.
        assertEquals("画了一张同人封面。", posts.getAdapter().getItem(0));
        final ListView topics = (ListView) result.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(waitFor(() -> topics.getAdapter().getCount() == 1));
        assertEquals("#我的画#", topics.getAdapter().getItem(0));
    }

    @Test
    public void anUnknownKeywordFindsNothing() throws Exception {
        ResultSearchCommunityActivity result = search("没有这个词");
        final ListView posts = (ListView) result.getSupportFragmentManager().getFragments().get(0).getView();
        // The condition never holds, so the whole wait passes before the count is read. A check
        // made at once could see zero rows before the search answer arrived.
        waitFor(() -> false);
        assertEquals(0, posts.getAdapter().getCount());
    }
}
