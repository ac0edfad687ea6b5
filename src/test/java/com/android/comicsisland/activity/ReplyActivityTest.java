/*
 * Opens the reply screen for discussion 801, with the other user's id and screen name, while
 * signed in as uid 1001. The sign-in is set before each case and cleared after it. A reply with
 * text is trimmed, sent, stored and handed back in the result with code 10. A blank reply leaves
 * the screen open and the stored replies unchanged.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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
public class ReplyActivityTest extends ShopServerTestBase {

    @Before
    public void signIn() {
        // The uid is a static field on AppConfig, so it is set here for each case and cleared in
        // signOut to keep it from carrying into other test classes.
        AppConfig.userInfo.uid = "1001";
    }

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
    }

    /**
     * Gives the screen the discussion id, the user id and the screen name it reads from its intent
     * extras.
     */
    private static ReplyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class)
                .putExtra("id", "801").putExtra("userid", "1002").putExtra("screenname", "画师二号");
        return Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
    }

    @Test
    public void aReplyIsSentAndHandedBack() throws Exception {
        final ReplyActivity activity = open();
        ((EditText) activity.findViewById(R.id.input)).setText(" 说得对 ");
        activity.findViewById(R.id.send).performClick();
        // The screen finishes only after the server has answered, so waiting on isFinishing also
        // waits for the stored reply.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(10, shadowOf(activity).getResultCode());
        assertEquals("说得对", shadowOf(activity).getResultIntent().getStringExtra("content"));
        // The reply stored under id 902 holds the trimmed text, and discussion 801's replycount is
        // now "2".
        assertEquals("说得对", Data.text(Data.get().find("discuss_replies", "id", "902"), "content"));
        assertEquals("2", Data.text(Data.get().find("discuss_book", "id", "801"), "replycount"));
    }

    @Test
    public void anEmptyReplyStaysOnTheScreen() throws Exception {
        ReplyActivity activity = open();
        ((EditText) activity.findViewById(R.id.input)).setText("  ");
        activity.findViewById(R.id.send).performClick();
        // The never-true waitFor only gives any request time to reach the server; afterwards the
        // store still has its single reply.
        waitFor(() -> false);
        assertFalse(activity.isFinishing());
        assertEquals(1, Data.get().list("discuss_replies").size());
    }
}
