/*
 * Shows another user's page, user 1002, against the test server: their name, counts, posts and
 * collected comics, and following and unfollowing them as the signed-in reader 1001. Results come
 * back asynchronously, so every check waits with waitFor, and changes are checked both in the
 * server's data through Data and on screen.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BlogListItem;
import com.android.comicsisland.bean.BlogListBean;
import com.quadelia.hfrecyleviewlib.HeaderFooterRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class TalentDetailActivityTest extends SignedInServerTest {

    @Test
    public void aUsersPageShowsTheirNameAndCounts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentDetailActivity.class).putExtra("userid", "1002");
        TalentDetailActivity activity = Robolectric.buildActivity(TalentDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.tvName);
        // The counts are read only after the name has appeared, since the same answer fills them.
        assertTrue(waitFor(() -> "画师二号".equals(name.getText().toString())));
        assertEquals("1", ((TextView) activity.findViewById(R.id.fans)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.follows)).getText().toString());
        final RecyclerView posts = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The header/footer adapter can report items before its first data item exists, so both
        // the count and item 0 are awaited.
        assertTrue(waitFor(() -> posts.getAdapter().getItemCount() > 0
                && ((HeaderFooterRecyclerAdapter) posts.getAdapter()).getItem(0) != null));
        BlogListBean post = (BlogListBean) ((BlogListItem) ((HeaderFooterRecyclerAdapter) posts.getAdapter()).getItem(0)).getData();
        assertEquals("1002", post.userid);
        // The expected text is taken from the server's own data instead of being written out here.
        assertEquals(Data.text(Data.get().find("posts", "userid", "1002"), "content"), post.content);
    }

    @Test
    public void followingAUserPutsMeOnTheirFansListAndUnfollowingTakesMeOff() throws Exception {
        signInReader();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentDetailActivity.class).putExtra("userid", "1002");
        final TalentDetailActivity page = Robolectric.buildActivity(TalentDetailActivity.class, intent).setup().get();
        // Tapping is delayed until the page has loaded a follow state, here "0"; the same button
        // tapped at the end removes the follow again.
        assertTrue(waitFor(() -> "0".equals(page.followState)));
        page.findViewById(R.id.follow).performClick();
        // The follow is checked in the server's discuss_follows rows: exactly one row for follower
        // 1001.
        assertTrue(waitFor(() -> Data.where(Data.get().list("discuss_follows"), "userid", "1001").size() == 1));

        page.findViewById(R.id.fansView).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        // The intent the fans button started is replayed, so the fans screen gets the extras the
        // page really sent.
        FansAndFollowActivity fans = Robolectric.buildActivity(FansAndFollowActivity.class, started).setup().get();
        final ListView list = (ListView) fans.fragments.get(1).getView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 && "读者一号".equals(list.getAdapter().getItem(0))));

        page.findViewById(R.id.follow).performClick();
        assertTrue(waitFor(() -> Data.where(Data.get().list("discuss_follows"), "userid", "1001").size() == 0));
    }

    @Test
    public void aUserWithOneCollectedComicShowsOneCollectionCover() throws Exception {
        // The collection is marked before the page is built, so the page's first request already
        // sees it.
        Data.get().mark("reader_collect", "1002:102", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentDetailActivity.class).putExtra("userid", "1002");
        TalentDetailActivity activity = Robolectric.buildActivity(TalentDetailActivity.class, intent).setup().get();
        final TextView count = (TextView) activity.findViewById(R.id.collect_commic_count);
        // A non-empty count text means the collection answer was applied; with one collected comic
        // only the first of the three covers is visible.
        assertTrue(waitFor(() -> count.getText().length() > 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.talent_smailCoverImg21).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.talent_smailCoverImg22).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.talent_smailCoverImg23).getVisibility());
    }
}
