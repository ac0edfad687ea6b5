/*
 * Covers the hot-topic list, following and unfollowing a topic from its page, and applying to host
 * a topic through three chained activities. Each screen reached by a tap is captured with
 * getNextStartedActivity and built from that intent. Follows are kept in the server data as marks
 * in "topic_follow", keyed by user id and topic id joined with a colon. Host applications are kept
 * as rows in "topic_applications".
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.MoreTopicActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.TopicApplyManagerActivity;
import com.android.comicsisland.activity.TopicDataActivity;
import com.android.comicsisland.bean.HotTopicBean;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Topics: the hot topics, following one from its page, and applying to host one. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest extends CoreServerTest {

    @After
    public void signOut() {
        // Clears the user so later tests start signed out.
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void hotTopicsAreListedMostPostedFirst() throws Exception {
        MoreTopicActivity topics = Robolectric.buildActivity(MoreTopicActivity.class).setup().get();
        final ListView list = (ListView) topics.findViewById(R.id.listview);
        // At least two rows are awaited because the list can hold rows that are not topics. The
        // loop below takes the first HotTopicBean.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        HotTopicBean first = null;
        for (int i = 0; i < list.getAdapter().getCount() && first == null; i++) {
            if (list.getItemAtPosition(i) instanceof HotTopicBean) {
                first = (HotTopicBean) list.getItemAtPosition(i);
            }
        }
        // Topic 401 must come first, with its post count of "2".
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
        // The toast appears right after the tap, but the follow is stored asynchronously. The mark
        // for user 1001 and topic 402 is therefore polled.
        assertTrue(waitFor(() -> Data.get().marked("topic_follow", "1001:402")));

        // reopened, the page reads the topic as followed, and a tap stops following it
        CommunityBlogActivity again = Robolectric.buildActivity(CommunityBlogActivity.class, intent).setup().get();
        final TextView name = (TextView) again.findViewById(R.id.topic_name);
        // Waiting for the name makes sure the topic's reply, and with it the followed state, has
        // arrived before the tap.
        assertTrue(waitFor(() -> "#我的画#".equals(name.getText().toString())));
        again.findViewById(R.id.image_concern).performClick();
        assertEquals(page.getString(R.string.remove_topic_success), ShadowToast.getTextOfLatestToast());
        // Following is undone by removing the same mark.
        assertTrue(waitFor(() -> !Data.get().marked("topic_follow", "1001:402")));
    }

    @Test
    public void anApplicationToHostATopicIsKept() throws Exception {
        AppConfig.userInfo.uid = "1001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityBlogActivity.class)
                .putExtra("topicid", "401");
        CommunityBlogActivity page = Robolectric.buildActivity(CommunityBlogActivity.class, intent).setup().get();
        final TextView name = (TextView) page.findViewById(R.id.topic_name);
        // The name is awaited so the topic's data is loaded before the more button opens the
        // topic's data screen.
        assertTrue(waitFor(() -> "#今天看了什么#".equals(name.getText().toString())));
        page.findViewById(R.id.top_more).performClick();
        Intent data = shadowOf(page).getNextStartedActivity();
        TopicDataActivity about = Robolectric.buildActivity(TopicDataActivity.class, data).setup().get();
        // The host icon opens the application form, whose condition text is loaded from the
        // server.
        about.findViewById(R.id.jiaozhu_icon).performClick();
        final TopicApplyManagerActivity apply = Robolectric.buildActivity(TopicApplyManagerActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        final TextView condition = (TextView) apply.findViewById(R.id.condition_text);
        assertTrue(waitFor(() -> condition.getText().toString().equals("常来话题里发帖，发过10篇以上的帖子")));
        ((EditText) apply.findViewById(R.id.qq_edit)).setText("12345");
        ((EditText) apply.findViewById(R.id.time_edit)).setText("每天两小时");
        // Submitting closes the form once the server accepts it. The stored row is then found by
        // the value typed into the qq field.
        apply.findViewById(R.id.btnRight_tv).performClick();
        assertTrue(waitFor(apply::isFinishing));
        JsonObject application = Data.get().find("topic_applications", "qq", "12345");
        assertEquals("#今天看了什么#", Data.text(application, "topicname"));
        // The row records the topic's name and an applytype of "1".
        assertEquals("1", Data.text(application, "applytype"));
    }

    @Test
    public void signedOutFollowingAsksToSignIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityBlogActivity.class).putExtra("topicid", "402");
        CommunityBlogActivity page = Robolectric.buildActivity(CommunityBlogActivity.class, intent).setup().get();
        // With no uid set, the follow tap shows a sign-in message and starts LoginActivity instead
        // of following.
        page.findViewById(R.id.image_concern).performClick();
        assertEquals(page.getString(R.string.login_concern_topic), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
