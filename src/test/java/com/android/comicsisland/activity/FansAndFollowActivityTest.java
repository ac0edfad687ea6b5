/*
 * Checks the follower and following screens for user 1001, who is set as signed in through
 * AppConfig around each test. The tab test opens the combined screen on the fans tab and reads
 * that fragment's list. The follow-back test taps the add button on a fan, answers the
 * confirmation activity, then reads the stub server's follow records and its task report counter.
 * The last test covers the result returned by the signature input screen.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.bean.FansAndFollowBean;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class FansAndFollowActivityTest extends ShopServerTestBase {

    @Before
    public void signIn() {
        AppConfig.userInfo.uid = "1001";
    }

    @After
    public void signOut() {
        // The uid is static and shared across tests, so it is cleared after each one.
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void theFansTabListsTheUsersWhoFollowMe() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansAndFollowActivity.class).putExtra("from", "fans");
        FansAndFollowActivity activity = Robolectric.buildActivity(FansAndFollowActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The from extra with the value fans selects page 1 of the pager.
        assertEquals(1, pager.getCurrentItem());
        // The fragment's root view is the list itself, so it is cast directly.
        final ListView fans = (ListView) activity.fragments.get(1).getView();
        assertTrue(waitFor(() -> fans.getAdapter().getCount() == 1));
        // On this screen the adapter returns the fan's display name as the item, not a bean.
        assertEquals("画师二号", fans.getAdapter().getItem(0));
    }

    @Test
    public void aFanIsFollowedBackFromTheFansList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansActivity.class)
                .putExtra("from", "fans").putExtra("id", "1001").putExtra("title", "粉丝");
        // This screen takes the kind of list, the user whose list it is, and its title as extras.
        FansActivity activity = Robolectric.buildActivity(FansActivity.class, intent).setup().get();
        final ListView fans = (ListView) activity.findViewById(R.id.listView);
        assertTrue(waitFor(() -> fans.getAdapter().getCount() == 1));
        assertEquals("画师二号", ((FansAndFollowBean) fans.getAdapter().getItem(0)).screenname);
        // Before the tap the stub holds no follow from 1001 to 1002, so a later match can only
        // come from the follow-back.
        assertFalse(follows("1001", "1002"));

        fans.getAdapter().getView(0, null, fans).findViewById(R.id.item_add).performClick();
        // The confirmation is an activity started for a result, not a dialog.
        Intent confirm = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CancelDialogActivity.class.getName(), confirm.getComponent().getClassName());
        // Result code 1 is delivered to the request that started the confirmation screen, and the
        // test expects the follow to go ahead after it.
        shadowOf(activity).receiveResult(confirm, 1, null);
        assertTrue(waitFor(() -> follows("1001", "1002")));
        // The row's followstatus becomes 1 once the follow has been stored.
        assertEquals("1", ((FansAndFollowBean) fans.getAdapter().getItem(0)).followstatus);
        // the follow counts as a step of the follow task, under that task's name
        assertTrue(waitFor(() -> Data.number(Data.get().object("account_task_reports"), "1001:followtask", 0) == 1));
    }

    /**
     * Scans every stored follow record for one whose userid and followuserid both match; it
     * returns false when none does, including when the list is empty.
     */
    private static boolean follows(String userId, String other) {
        for (JsonElement follow : Data.get().list("discuss_follows")) {
            if (userId.equals(Data.text(follow.getAsJsonObject(), "userid"))
                    && other.equals(Data.text(follow.getAsJsonObject(), "followuserid"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSignatureIsReturnedButAnEmptyOneIsRefused() {
        SignatureInputActivity activity = Robolectric.buildActivity(SignatureInputActivity.class).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.signature_edit);
        edit.setText("   ");
        activity.findViewById(R.id.ok).performClick();
        // A blank signature is refused, so the screen stays open.
        assertFalse(activity.isFinishing());

        edit.setText(" 爱画画 ");
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The accepted text is trimmed before it is returned as the signature extra with
        // RESULT_OK.
        assertEquals("爱画画", shadowOf(activity).getResultIntent().getStringExtra("signature"));
    }
}
