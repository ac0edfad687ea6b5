/*
 * Tests publishing from two screens. The first is the topic editor, where the test checks its
 * result code, the stored post and the newest-posts feed. The second is the notice composer, which
 * picks an @ user from a second activity and uploads a picture through DownloadService.
 * Robolectric only records started activities and services, so the test captures their intents,
 * builds them itself, and hands results back with receiveResult. The server data holds three
 * seeded posts, which is why a stored post makes four and a refused one leaves three.
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.activity.BlogAtListActivity;
import com.android.comicsisland.activity.BlogNoticeSendActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.PubTopicActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.WeiboRecommendActivity;
import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import stubserver.Data;

/**
 * Writing a post: it is sent, stored and listed first among the newest posts; an empty one is refused; its picture
 * is uploaded and the user it names with @ is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest extends CoreServerTest {

    @After
    public void signOut() {
        // Clears the user that write and the picture test sign in.
        AppConfig.userInfo.uid = null;
    }

    /**
     * Signs in as user 1001 with a post count of "0", so a successful publish can be seen raising
     * it to "1".
     */
    private static PubTopicActivity write(String title, String content) {
        AppConfig.userInfo.uid = "1001";
        AppConfig.userInfo.discusscount = "0";
        PubTopicActivity page = Robolectric.buildActivity(PubTopicActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.editText_publish_topic_title)).setText(title);
        ((EditText) page.findViewById(R.id.editText_publish_topic_content)).setText(content);
        // The tap runs the title and body checks. A refused post has shown its toast by the time
        // the click returns.
        page.findViewById(R.id.btn_publish_topic).performClick();
        return page;
    }

    @Test
    public void aPostIsStoredAndListedFirstAmongTheNewest() throws Exception {
        final PubTopicActivity page = write("新的一话", "今天的更新非常精彩，推荐大家去看。");
        assertTrue(waitFor(page::isFinishing));
        // The editor finishes with result code 25 once the server accepts the post.
        assertEquals(25, shadowOf(page).getResultCode());
        // The new post is stored at index 0 of the server's post list.
        assertEquals("新的一话", Data.text(Data.get().list("posts").get(0).getAsJsonObject(), "title"));
        assertEquals("1", AppConfig.userInfo.discusscount);

        WeiboRecommendActivity feed = Robolectric.buildActivity(WeiboRecommendActivity.class).setup().get();
        feed.findViewById(R.id.bar_ground).performClick();
        // Tapping bar_ground switches the feed to its newest-posts fragment at index 1, whose view
        // is the list. Three seeded posts plus the new one make four rows, and the adapter's items
        // are the post titles.
        final ListView newest = (ListView) feed.fragments.get(1).getView();
        assertTrue(waitFor(() -> newest.getAdapter().getCount() == 4));
        assertEquals("新的一话", newest.getAdapter().getItem(0));
    }

    @Test
    public void anEmptyTitleIsRefusedAndNothingIsSent() throws Exception {
        PubTopicActivity page = write("", "今天的更新非常精彩，推荐大家去看。");
        assertEquals(page.getString(R.string.discuss_title_no), ShadowToast.getTextOfLatestToast());
        // The never-true wait lets any stray request land before the post count is checked.
        waitFor(() -> false);
        assertEquals(3, Data.get().list("posts").size());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void aShortTextIsRefused() {
        // A three-character body is refused with its own message even though the title is filled.
        PubTopicActivity page = write("新的一话", "太短了");
        assertEquals(page.getString(R.string.duscuss_content_10), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostKeepsItsUploadedPictureAndTheUserItNames() throws Exception {
        AppConfig.userInfo.uid = "1001";
        BlogNoticeSendActivity send = Robolectric.buildActivity(BlogNoticeSendActivity.class).setup().get();
        send.findViewById(R.id.blog_at_btn).performClick();
        // The @ button's intent is captured and used to build the user picker.
        Intent pick = shadowOf(send).getNextStartedActivity();
        BlogAtListActivity at = Robolectric.buildActivity(BlogAtListActivity.class, pick).setup().get();
        final ListView users = (ListView) at.findViewById(R.id.listView);
        assertTrue(waitFor(() -> users.getAdapter().getCount() == 2));
        // Row 1 is the second user, whose id 1002 must come back in the post's ats list.
        users.performItemClick(null, 1, 0);
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(at).getResultIntent());
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, (byte) 0xff, 0};
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), image);
        // The composer learns the chosen picture from a list of file paths posted on the EventBus.
        EventBus.getDefault().post(Collections.singletonList(picture.getPath()));
        ((EditText) send.findViewById(R.id.topic_content_et)).setText("@画师二号 看这张图");
        send.findViewById(R.id.topic_show_tv).performClick();

        // Publishing starts DownloadService for the upload. The test creates the service and runs
        // one start command itself, with flags 0 and start id 1.
        Intent post = shadowOf(send).getNextStartedService();
        Robolectric.buildService(DownloadService.class, post).create().startCommand(0, 1);
        assertTrue(waitFor(() -> Data.get().list("posts").size() == 4));
        JsonObject sent = Data.get().list("posts").get(0).getAsJsonObject();
        assertEquals("1002", Data.text(sent.getAsJsonArray("ats").get(0).getAsJsonObject(), "userid"));
        String url = sent.getAsJsonArray("images").get(0).getAsString();
        // Data keeps the upload under the last path segment of the stored image URL, and those
        // bytes must match the file written above.
        assertArrayEquals(image, Data.get().image(url.substring(url.lastIndexOf('/') + 1)));
    }
}
