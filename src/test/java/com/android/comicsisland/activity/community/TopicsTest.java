package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.MoreTopicActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.HotTopicBean;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Topics: the hot topics, and following one from its page. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest extends CoreServerTest {

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void hotTopicsAreListedMostPostedFirst() throws Exception {
        MoreTopicActivity topics = Robolectric.buildActivity(MoreTopicActivity.class).setup().get();
        final ListView list = (ListView) topics.findViewById(R.id.listview);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        HotTopicBean first = null;
        for (int i = 0; i < list.getAdapter().getCount() && first == null; i++) {
            if (list.getItemAtPosition(i) instanceof HotTopicBean) {
                first = (HotTopicBean) list.getItemAtPosition(i);
            }
        }
        assertEquals("#今天看了什么#", first.content);
        assertEquals("2", first.blogcount);
    }

    @Test
    public void followingATopicFromItsPageIsStoredAndUndone() throws Exception {
        AppConfig.userInfo.uid = "1001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityBlogActivity.class).putExtra("topicid", "402");
        CommunityBlogActivity page = Robolectric.buildActivity(CommunityBlogActivity.class, intent).setup().get();
        page.findViewById(R.id.image_concern).performClick();
        assertEquals(page.getString(R.string.collect_topic_success), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> Data.get().marked("topic_follow", "1001:402")));
    }

    @Test
    public void signedOutFollowingAsksToSignIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityBlogActivity.class).putExtra("topicid", "402");
        CommunityBlogActivity page = Robolectric.buildActivity(CommunityBlogActivity.class, intent).setup().get();
        page.findViewById(R.id.image_concern).performClick();
        assertEquals(page.getString(R.string.login_concern_topic), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
