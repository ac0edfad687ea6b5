/*
 * Tests the community feeds against the stub posts. The hot tab of WeiboRecommendActivity lists
 * three posts, most praised first. A text post sent from BlogNoticeSendActivity through
 * DownloadService becomes the fourth post and heads the newest tab. CommunityTabActivity for
 * circle section 302 lists only that circle's one post. Rows are read as strings from the adapters
 * of each activity's fragments list.
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.activity.BlogNoticeSendActivity;
import com.android.comicsisland.activity.CommunityTabActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.WeiboRecommendActivity;
import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

/** The community's feeds: the hot posts, a post without a title, and one circle's posts. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends CoreServerTest {

    @Test
    public void theHotTabListsTheMostPraisedPostFirst() throws Exception {
        WeiboRecommendActivity feed = Robolectric.buildActivity(WeiboRecommendActivity.class).setup().get();
        // fragments.get(0) is the hot tab, and its root view is the list.
        final ListView hot = (ListView) feed.fragments.get(0).getView();
        assertTrue(waitFor(() -> hot.getAdapter().getCount() == 3));
        assertEquals("地图的线索", hot.getAdapter().getItem(0));
    }

    @Test
    public void aTextPostFromThePostScreenIsListedByItsText() throws Exception {
        AppConfig.userInfo.uid = "1001";
        // The finally clears the static uid even if sending fails, so the feed below and later
        // tests run signed out.
        try {
            BlogNoticeSendActivity send = Robolectric.buildActivity(BlogNoticeSendActivity.class).setup().get();
            ((EditText) send.findViewById(R.id.topic_content_et)).setText("第四话也很好看");
            send.findViewById(R.id.topic_show_tv).performClick();
            // The post screen hands the sending to a started service. Robolectric does not run
            // started services, so the intent is taken and DownloadService is built and started by
            // hand.
            Intent post = shadowOf(send).getNextStartedService();
            Robolectric.buildService(DownloadService.class, post).create().startCommand(0, 1);
            // Four posts: the three in the stub data plus this one.
            assertTrue(waitFor(() -> Data.get().list("posts").size() == 4));
        } finally {
            AppConfig.userInfo.uid = null;
        }
        WeiboRecommendActivity feed = Robolectric.buildActivity(WeiboRecommendActivity.class).setup().get();
        // bar_ground switches to the newest tab, fragments.get(1), where the new text must come
        // first.
        feed.findViewById(R.id.bar_ground).performClick();
        final ListView newest = (ListView) feed.fragments.get(1).getView();
        assertTrue(waitFor(() -> newest.getAdapter().getCount() == 4));
        assertEquals("第四话也很好看", newest.getAdapter().getItem(0));
    }

    @Test
    public void aCircleListsOnlyItsOwnPosts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityTabActivity.class)
                .putExtra("communityid", "2").putExtra("communitysectionid", "302");
        // communityid 2 with section 302 selects one circle, whose single post must be the only
        // row.
        CommunityTabActivity circle = Robolectric.buildActivity(CommunityTabActivity.class, intent).setup().get();
        final ListView newest = (ListView) circle.fragments.get(0).getView();
        assertTrue(waitFor(() -> newest.getAdapter().getCount() == 1));
        assertEquals("新画的封面", newest.getAdapter().getItem(0));
    }
}
