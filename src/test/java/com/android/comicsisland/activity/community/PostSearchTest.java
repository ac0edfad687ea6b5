/*
 * Drives the post search screen through its views against the server data in Data, and reads the
 * results from the result list's adapter. The same button starts a search when the box holds words
 * and closes the screen when the box is empty. One test grows the server's post list so that the
 * first result page comes back full. It then scrolls to the end to check that an empty next page
 * leaves the shown results alone.
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.activity.BlogSearchActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BlogListBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;

/** The post search screen: typed words find the posts that hold them; with no words the button closes it. */
@RunWith(RobolectricTestRunner.class)
public class PostSearchTest extends CoreServerTest {

    @Test
    public void typedWordsFindTheirPost() throws Exception {
        BlogSearchActivity search = Robolectric.buildActivity(BlogSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("线索");
        search.findViewById(R.id.tv_cancel).performClick();
        final ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        // The reply arrives asynchronously, so the adapter is polled until it exists and holds the
        // single matching post.
        assertTrue(waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        assertEquals("501", ((BlogListBean) results.getAdapter().getItem(0)).id);
    }

    @Test
    public void aFullFirstPageStaysWhenTheNextPageIsEmpty() throws Exception {
        // twenty posts hold the words: one full page, and an empty second one
        JsonArray posts = Data.get().list("posts");
        JsonObject found = Data.get().find("posts", "id", "501");
        // Nineteen deep copies of post 501, with ids 600 to 618, join the original to give twenty
        // matching posts. Copying keeps each id change off the original.
        for (int i = 0; i < 19; i++) {
            JsonObject post = found.deepCopy();
            post.addProperty("id", String.valueOf(600 + i));
            posts.add(post);
        }
        BlogSearchActivity search = Robolectric.buildActivity(BlogSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("线索");
        search.findViewById(R.id.tv_cancel).performClick();
        final ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        assertTrue(waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 20));

        // scrolled to the last row: the next page is asked for
        search.onScroll(results, 0, 20, 20);
        search.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The condition never holds, so this call only gives the next-page request time to finish,
        // and its result is ignored.
        waitFor(() -> false);
        // The empty page must neither clear the twenty rows nor show the no-result view.
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(20, results.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_result).getVisibility());
    }

    @Test
    public void withNoWordsTheButtonClosesTheScreen() {
        BlogSearchActivity search = Robolectric.buildActivity(BlogSearchActivity.class).setup().get();
        // With the search box empty, the button closes the screen instead of searching.
        search.findViewById(R.id.tv_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}
