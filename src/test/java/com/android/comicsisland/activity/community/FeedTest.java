package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.android.comicsisland.activity.CommunityTabActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.WeiboRecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The community's feeds: the hot posts, and one circle's posts. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends CoreServerTest {

    @Test
    public void theHotTabListsTheMostPraisedPostFirst() throws Exception {
        WeiboRecommendActivity feed = Robolectric.buildActivity(WeiboRecommendActivity.class).setup().get();
        final ListView hot = (ListView) feed.fragments.get(0).getView();
        assertTrue(waitFor(() -> hot.getAdapter().getCount() == 3));
        assertEquals("地图的线索", hot.getAdapter().getItem(0));
    }

    @Test
    public void aCircleListsOnlyItsOwnPosts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityTabActivity.class)
                .putExtra("communityid", "302").putExtra("communitysectionid", "");
        CommunityTabActivity circle = Robolectric.buildActivity(CommunityTabActivity.class, intent).setup().get();
        final ListView newest = (ListView) circle.fragments.get(0).getView();
        assertTrue(waitFor(() -> newest.getAdapter().getCount() == 1));
        assertEquals("新画的封面", newest.getAdapter().getItem(0));
    }
}
