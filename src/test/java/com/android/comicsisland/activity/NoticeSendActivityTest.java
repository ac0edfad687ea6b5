/*
 * Checks that a text topic is posted through the background service. With user 1001 set before and
 * cleared after each test, the test fills in the title and content and taps send. The screen must
 * finish and start DownloadService with the send-post type. The service is then started by hand,
 * and the server data must come to hold a post with the content under that user id.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class NoticeSendActivityTest extends ShopServerTestBase {

    /**
     * Kept in one constant because it is both typed into the form and used to look the post up on
     * the server.
     */
    private static final String CONTENT = "今天的更新太精彩了";

    @Before
    public void signIn() {
        AppConfig.userInfo.uid = "1001";
    }

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void aTextPostIsSentThroughTheServiceAndStoredByTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeSendActivity.class)
                .putExtra("communityid", "3").putExtra("communitysectionid", "4");
        NoticeSendActivity activity = Robolectric.buildActivity(NoticeSendActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.topic_title_et)).setText("新话题");
        ((EditText) activity.findViewById(R.id.topic_content_et)).setText(" " + CONTENT + " ");
        // The content was typed with a leading and a trailing space, while the lookups below
        // search for the bare text.
        activity.findViewById(R.id.topic_show_tv).performClick();
        assertTrue(activity.isFinishing());

        Intent send = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.TYPE_SEND_POST, send.getIntExtra("type", 0));
        // Robolectric does not run started services on its own, so the recorded intent is
        // delivered by creating the service and calling startCommand.
        Robolectric.buildService(DownloadService.class, send).create().startCommand(0, 1);
        // Sending happens off the test thread, so the check polls until the post appears.
        assertTrue(waitFor(() -> Data.get().find("posts", "content", CONTENT) != null));
        assertEquals("1001", Data.text(Data.get().find("posts", "content", CONTENT), "userid"));
    }
}
