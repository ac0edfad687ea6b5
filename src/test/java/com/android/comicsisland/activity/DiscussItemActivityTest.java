/*
 * Drives the discussion detail screen against the stub server. Each test runs with a user signed
 * in through AppConfig, set before the test and cleared after it. Every test opens the screen
 * through open, which also registers the screen as the device's top task, and then waits for the
 * discussion and its replies to load. Posting is checked on both sides: the list on screen, and
 * the stub server's stored data, where the reply count and the new reply are read back by id.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class DiscussItemActivityTest extends ShopServerTestBase {

    @Before
    public void signIn() {
        // The uid and screen name are static state shared by every test in the run, which is why
        // signOut resets them afterwards.
        AppConfig.userInfo.uid = "1001";
        AppConfig.userInfo.screenname = "读者一号";
    }

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
        AppConfig.userInfo.screenname = null;
    }

    /**
     * The task list is set before the activity is built, so it is already in place whenever the
     * screen queries it.
     */
    private static DiscussItemActivity open(String discussId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussItemActivity.class).putExtra("id", discussId);
        // the device reports the screen as its top task (the screen asks before opening the login dialog)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // An explicit intent's component is exactly the activity class, so the fake top task
        // matches the screen being opened.
        task.topActivity = intent.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(DiscussItemActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheDiscussionAndItsRepliesThenAReplyIsPosted() throws Exception {
        DiscussItemActivity activity = open("801");
        final ListView replies = (ListView) activity.findViewById(R.id.listview);
        final TextView title = (TextView) activity.findViewById(R.id.item_title);
        assertTrue(waitFor(() -> "地图画得真好".equals(title.getText().toString())));
        // The adapter shows three rows while the stub holds a single reply for this discussion
        // (anEmptyReplyIsNotSent counts it); that stored reply sits at position 1.
        assertTrue(waitFor(() -> replies.getAdapter().getCount() == 3));
        assertEquals("同感，细节很多。", ((DiscussReplyBean) replies.getAdapter().getItem(1)).content);

        EditText input = (EditText) activity.findViewById(R.id.discuss_input);
        input.requestFocus();
        // The shadow is told about the focus as well, so code that asks the activity for its
        // focused view gets the input.
        shadowOf(activity).setCurrentFocus(input);
        // The text is padded with spaces; both the list and the stored row must hold the trimmed
        // text.
        input.setText("  我也想去海岛  ");
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(() -> replies.getAdapter().getCount() == 4));
        // The new reply takes position 1, ahead of the earlier reply, which makes four rows.
        assertEquals("我也想去海岛", ((DiscussReplyBean) replies.getAdapter().getItem(1)).content);
        // The discussion's replycount on the server goes up to 2, and the new reply is stored
        // under the next id, 902.
        assertEquals("2", Data.text(Data.get().find("discuss_book", "id", "801"), "replycount"));
        assertEquals("我也想去海岛", Data.text(Data.get().find("discuss_replies", "id", "902"), "content"));
    }

    @Test
    public void anEmptyReplyIsNotSent() throws Exception {
        DiscussItemActivity activity = open("801");
        final ListView replies = (ListView) activity.findViewById(R.id.listview);
        assertTrue(waitFor(() -> replies.getAdapter().getCount() == 3));

        ((EditText) activity.findViewById(R.id.discuss_input)).setText("   ");
        activity.findViewById(R.id.btn_submit).performClick();
        // The condition never holds, so this only waits out waitFor's limit, giving a wrongly sent
        // reply time to arrive before the counts are read.
        waitFor(() -> false);
        assertEquals(3, replies.getAdapter().getCount());
        // Only the one reply that was already stored remains, so the blank text never reached the
        // server.
        assertEquals(1, Data.get().list("discuss_replies").size());
    }

    @Test
    public void aReplyToADiscussionThatDidNotLoadIsNotSent() throws Exception {
        // Id 899 has no discussion on the stub server, so the title stays empty after the wait.
        DiscussItemActivity activity = open("899");
        final TextView title = (TextView) activity.findViewById(R.id.item_title);
        waitFor(() -> false);
        assertEquals("", title.getText().toString());

        ((EditText) activity.findViewById(R.id.discuss_input)).setText("我也想去海岛");
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> false);
        // With no discussion loaded, submitting stores nothing, even though the text is not blank.
        assertEquals(1, Data.get().list("discuss_replies").size());
    }
}
