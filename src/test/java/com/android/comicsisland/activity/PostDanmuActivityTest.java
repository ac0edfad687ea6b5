/*
 * Checks bullet comments. The test registers itself on the default EventBus and keeps the last
 * DanmuBean posted. Sending a comment must finish the screen and publish a trimmed bean marked as
 * the user's own. Blank or two-character text must leave the screen open, publish nothing and
 * store nothing in discuss_danmu.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.comicsisland.bean.DanmuBean;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class PostDanmuActivityTest extends ShopServerTestBase {
    /**
     * The last bean received from the bus; it stays null until a bean is posted, and JUnit makes a
     * new test instance for each test.
     */
    private DanmuBean shown;

    @Before
    public void signIn() {
        AppConfig.userInfo.uid = "1001";
        // The default bus is shared by the whole process, so the test subscribes before each test
        // and unsubscribes after.
        EventBus.getDefault().register(this);
    }

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Records the bean that the screen publishes when a comment is sent.
     */
    public void onEvent(DanmuBean bean) {
        shown = bean;
    }

    /**
     * Receives String events and ignores them; only beans are recorded.
     */
    public void onEvent(String event) {
    }

    @Test
    public void aBulletCommentIsShownAtOnce() {
        PostDanmuActivity activity = Robolectric.buildActivity(PostDanmuActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText(" 这一页太好笑了 ");
        activity.findViewById(R.id.send).performClick();
        assertTrue(activity.isFinishing());
        // The spaces typed around the text are gone from the published content.
        assertEquals("这一页太好笑了", shown.content);
        // The bean is marked as the current user's own comment and carries user id 1001.
        assertEquals("1", shown.isme);
        assertEquals("1001", shown.userid);
    }

    @Test
    public void anEmptyOrTooShortCommentIsRefused() {
        PostDanmuActivity activity = Robolectric.buildActivity(PostDanmuActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("   ");
        activity.findViewById(R.id.send).performClick();
        ((EditText) activity.findViewById(R.id.editText)).setText("好笑");
        activity.findViewById(R.id.send).performClick();
        // Neither attempt finished the screen or published a bean.
        assertFalse(activity.isFinishing());
        assertEquals(null, shown);
        // The server's bullet-comment list is empty too.
        assertEquals(0, Data.get().list("discuss_danmu").size());
    }
}
