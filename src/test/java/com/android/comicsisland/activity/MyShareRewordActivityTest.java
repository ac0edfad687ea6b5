package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.comicsisland.adapter.ShareListAdapter;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Data;

/** The friends a user invited by sharing, on MyShareRewordActivity and RecallFriendsActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyShareRewordActivityTest extends SignedInServerTest {

    @Test
    public void listsTheInvitedFriends() throws Exception {
        AppConfig.userInfo.uid = "1001";
        final MyShareRewordActivity activity = Robolectric.buildActivity(MyShareRewordActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void listsTheInvitedFriendsAfterTheSignInItAskedFor() throws Exception {
        final MyShareRewordActivity activity = Robolectric.buildActivity(MyShareRewordActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        final LoginActivity signedIn = signIn("13800000001", "secret1");
        assertTrue(waitFor(() -> signedIn.isFinishing()));
        shadowOf(activity).receiveResult(login.intent, shadowOf(signedIn).getResultCode(), shadowOf(signedIn).getResultIntent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
    }

    @Test
    public void showsTheEmptyViewWithoutInvitations() throws Exception {
        AppConfig.userInfo.uid = "1002";
        final MyShareRewordActivity activity = Robolectric.buildActivity(MyShareRewordActivity.class).setup().get();
        assertTrue(waitFor(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));
    }

    @Test
    public void theInvitationsComeAfreshOnceOnReturnFromTheRules() throws Exception {
        AppConfig.userInfo.uid = "1001";
        ActivityController<RecallFriendsActivity> screen = Robolectric.buildActivity(RecallFriendsActivity.class).setup();
        final RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.rlv_awards_recall_friends);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2)); // one friend and the list's end
        JsonObject friend = new JsonObject();
        friend.addProperty("userid", "1001");
        friend.addProperty("inviteeid", "1003");
        Data.get().add("account_shares", null, friend);
        screen.get().findViewById(R.id.tv_rule_detail).performClick();
        screen.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> ((ShareListAdapter) list.getAdapter()).getDataCount() == 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getChildCount());
    }
}
