/*
 * Unfollows a user from the signed-in user's follow list: the list loads user 1002's follows, the
 * row's button opens a confirmation started for a result, and a result of 1 makes the screen
 * remove the follow on the server. The signed-in uid is set in AppConfig before each test and
 * cleared after, because AppConfig.userInfo is static and shared by every test. The follows helper
 * checks the server's discuss_follows rows directly.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class UnfollowUserTest extends ShopServerTestBase {

    @Before
    public void signIn() {
        AppConfig.userInfo.uid = "1002";
    }

    @After
    public void signOut() {
        // Clearing the static uid keeps this sign-in from leaking into later tests.
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void aFollowedUserIsUnfollowedFromMyFollowList() throws Exception {
        // The from and id extras make the screen list the follows of user 1002, who is the
        // signed-in user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansActivity.class)
                .putExtra("from", "attention").putExtra("id", "1002").putExtra("title", "关注");
        FansActivity activity = Robolectric.buildActivity(FansActivity.class, intent).setup().get();
        final ListView follows = (ListView) activity.findViewById(R.id.listView);
        assertTrue(waitFor(() -> follows.getAdapter().getCount() == 1));
        FansAndFollowBean followed = (FansAndFollowBean) follows.getAdapter().getItem(0);
        assertEquals("1001", followed.id);
        assertEquals("1", followed.followstatus);

        // getView builds a row for item 0 so its follow button can be tapped, since nothing else
        // lays the list out here.
        follows.getAdapter().getView(0, null, follows).findViewById(R.id.item_add).performClick();
        Intent confirm = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The confirmation is given the current status, "1", so it can offer to unfollow.
        assertEquals("1", confirm.getStringExtra("nowfollowstatus"));
        // Answering with result code 1 stands for confirming; the screen then sends the unfollow.
        shadowOf(activity).receiveResult(confirm, 1, null);
        assertTrue(waitFor(() -> !follows("1002", "1001")));
        // The same bean object read from the list is updated in place to "0".
        assertEquals("0", followed.followstatus);
    }

    /**
     * Scans every discuss_follows row for one where userId follows other; an empty table gives
     * false.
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
}
