package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.PubTopicActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.WeiboRecommendActivity;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Writing a post: it is sent, stored and listed first among the newest posts; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest extends CoreServerTest {

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
    }

    private static PubTopicActivity write(String title, String content) {
        AppConfig.userInfo.uid = "1001";
        AppConfig.userInfo.discusscount = "0";
        PubTopicActivity page = Robolectric.buildActivity(PubTopicActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.editText_publish_topic_title)).setText(title);
        ((EditText) page.findViewById(R.id.editText_publish_topic_content)).setText(content);
        page.findViewById(R.id.btn_publish_topic).performClick();
        return page;
    }

    @Test
    public void aPostIsStoredAndListedFirstAmongTheNewest() throws Exception {
        final PubTopicActivity page = write("新的一话", "今天的更新非常精彩，推荐大家去看。");
        assertTrue(waitFor(page::isFinishing));
        assertEquals(25, shadowOf(page).getResultCode());
        assertEquals("新的一话", Data.text(Data.get().list("posts").get(0).getAsJsonObject(), "title"));
        assertEquals("1", AppConfig.userInfo.discusscount);

        WeiboRecommendActivity feed = Robolectric.buildActivity(WeiboRecommendActivity.class).setup().get();
        feed.findViewById(R.id.bar_ground).performClick();
        final ListView newest = (ListView) feed.fragments.get(1).getView();
        assertTrue(waitFor(() -> newest.getAdapter().getCount() == 4));
        assertEquals("新的一话", newest.getAdapter().getItem(0));
    }

    @Test
    public void anEmptyTitleIsRefusedAndNothingIsSent() throws Exception {
        PubTopicActivity page = write("", "今天的更新非常精彩，推荐大家去看。");
        assertEquals(page.getString(R.string.discuss_title_no), ShadowToast.getTextOfLatestToast());
        waitFor(() -> false);
        assertEquals(3, Data.get().list("posts").size());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void aShortTextIsRefused() {
        PubTopicActivity page = write("新的一话", "太短了");
        assertEquals(page.getString(R.string.duscuss_content_10), ShadowToast.getTextOfLatestToast());
    }
}
