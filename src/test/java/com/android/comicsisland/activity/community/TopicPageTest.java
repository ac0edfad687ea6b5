/*
 * Opens a topic's page by putting its id under "topicid", then reads the topic name view and the
 * list views of the page's fragments. Fragment index 0 is the newest tab and index 1 the hot tab.
 * Topic 401 has two posts, and each tab shows a different one first, which is how the tests tell
 * the tabs apart. Topic 999 is unknown to the server data. The topic detail screen is opened with
 * a signed-in user who has a screen name.
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.WeiboTopicDetailActivity;
import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A topic's page: its name and counts from the server, its posts in the newest and the hot tab. */
@RunWith(RobolectricTestRunner.class)
public class TopicPageTest extends CoreServerTest {

    private static CommunityBlogActivity open(String topicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityBlogActivity.class).putExtra("topicid", topicId);
        return Robolectric.buildActivity(CommunityBlogActivity.class, intent).setup().get();
    }

    @Test
    public void topicNameAndPostsAreShown() throws Exception {
        CommunityBlogActivity page = open("401");
        final TextView name = (TextView) page.findViewById(R.id.topic_name);
        // The name comes from the server reply, so the view is polled until it holds the topic's
        // name.
        assertTrue(waitFor(() -> "#今天看了什么#".equals(name.getText().toString())));
        final ListView newest = (ListView) page.fragments.get(0).getView();
        assertTrue(waitFor(() -> newest.getAdapter().getCount() == 2));
        // In the newest tab, the item at 0 is the body of the post shown first.
        assertEquals("每周都在等更新。", newest.getAdapter().getItem(0));
        final ListView hot = (ListView) page.fragments.get(1).getView();
        assertTrue(waitFor(() -> hot.getAdapter().getCount() == 2));
        // The hot tab puts the other of the two posts first.
        assertEquals("第三话的地图好像藏着线索。", hot.getAdapter().getItem(0));
    }

    @Test
    public void anUnknownTopicShowsNoPosts() throws Exception {
        CommunityBlogActivity page = open("999");
        final ListView newest = (ListView) page.fragments.get(0).getView();
        // The never-true wait gives the replies for the unknown topic time to arrive before the
        // empty list and blank name are checked.
        waitFor(() -> false);
        assertEquals(0, newest.getAdapter().getCount());
        assertEquals("", ((TextView) page.findViewById(R.id.topic_name)).getText().toString());
    }

    @Test
    public void theTopicDetailTabsListItsNewestAndBestPosts() throws Exception {
        // The detail screen is opened signed in as user 1001 with a screen name. This class has no
        // @After method, so the finally block resets both fields.
        AppConfig.userInfo.uid = "1001";
        AppConfig.userInfo.screenname = "读者一号";
        try {
            // Besides the topic id, the detail screen receives the topic name under "title".
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboTopicDetailActivity.class)
                    .putExtra("topicid", "401").putExtra("title", "#今天看了什么#");
            WeiboTopicDetailActivity page = Robolectric.buildActivity(WeiboTopicDetailActivity.class, intent).setup().get();
            final ListView recent = (ListView) page.fragments.get(0).getView();
            assertTrue(waitFor(() -> recent.getAdapter().getCount() == 2));
            assertEquals("每周都在等更新。", recent.getAdapter().getItem(0));
            final ListView best = (ListView) page.fragments.get(1).getView();
            assertTrue(waitFor(() -> best.getAdapter().getCount() == 2));
            assertEquals("第三话的地图好像藏着线索。", best.getAdapter().getItem(0));
        } finally {
            AppConfig.userInfo.uid = null;
            AppConfig.userInfo.screenname = null;
        }
    }
}
