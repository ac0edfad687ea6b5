/*
 * Checks the invitations list for user 1001, who has invitations, and 1002, who has none, with the
 * uid set directly or after a sign-in the screen asked for. The last test adds invitations to span
 * two pages, scrolls to the end, leaves for the rules page and returns. After the return the list
 * must reload from page one, with each invitation once. Loading is asynchronous, so every count is
 * polled.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.comicsisland.adapter.ShareListAdapter;
import com.android.comicsisland.bean.ShareListBean;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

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
        // The adapter may be set only once data arrives, so it is null-checked while polling.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void listsTheInvitedFriendsAfterTheSignInItAskedFor() throws Exception {
        final MyShareRewordActivity activity = Robolectric.buildActivity(MyShareRewordActivity.class).setup().get();
        // With no uid set, the screen starts LoginActivity for a result; the test signs in on its
        // own screen and hands that result back.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        final LoginActivity signedIn = signIn("13800000001", "secret1");
        assertTrue(waitFor(() -> signedIn.isFinishing()));
        shadowOf(activity).receiveResult(login.intent, shadowOf(signedIn).getResultCode(), shadowOf(signedIn).getResultIntent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
    }

    @Test
    public void showsTheEmptyViewWithoutInvitations() throws Exception {
        // User 1002 has no invitations, so only the empty view shows.
        AppConfig.userInfo.uid = "1002";
        final MyShareRewordActivity activity = Robolectric.buildActivity(MyShareRewordActivity.class).setup().get();
        assertTrue(waitFor(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aReturnFromTheRulesOnPageTwoListsEachInvitationOnce() throws Exception {
        for (int i = 0; i < 24; i++) { // 25 friends of 1001: a page of 20 and a page of 5
            JsonObject friend = new JsonObject();
            friend.addProperty("userid", "1001");
            friend.addProperty("inviteeid", String.valueOf(2000 + i));
            // Each added row links 1001 to a distinct invitee, 2000 to 2023.
            Data.get().add("account_shares", null, friend);
        }
        AppConfig.userInfo.uid = "1001";
        final ActivityController<RecallFriendsActivity> screen = Robolectric.buildActivity(RecallFriendsActivity.class).setup();
        final ShareListAdapter adapter = (ShareListAdapter) ((RecyclerView) screen.get().findViewById(R.id.rlv_awards_recall_friends)).getAdapter();
        final NestedScrollView scroll = (NestedScrollView) screen.get().findViewById(R.id.mNestedScrollView);
        final View content = new View(screen.get()); // the list sits beside the empty scroll view: content to scroll
        // Taller than the 2000-pixel viewport below, so the furthest scroll is 3000 - 2000 = 1000,
        // the end.
        content.setMinimumHeight(3000);
        scroll.addView(content);
        final Runnable scrollToTheEnd = () -> {
            // Exact measure and layout give the scroll view a real size in the test, which
            // scrolling needs.
            scroll.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            scroll.layout(0, 0, 1000, 2000);
            // Resetting to 0 first makes the next scrollTo a real change, so the scroll listener
            // fires again on the second run.
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, 1000);
        };
        // The first page holds 20; scrolling to the end fetches the other 5.
        assertTrue(waitFor(() -> adapter.getDataCount() == 20));
        scrollToTheEnd.run();
        assertTrue(waitFor(() -> adapter.getDataCount() == 25));
        screen.get().findViewById(R.id.tv_rule_detail).performClick();
        // Drives the lifecycle as if the user came back from the rules page opened just before.
        screen.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> adapter.getDataCount() == 20)); // page one afresh, not page two again
        scrollToTheEnd.run();
        assertTrue(waitFor(() -> adapter.getDataCount() == 25));
        Set<String> friends = new HashSet<>();
        for (ShareListBean bean : adapter.getData()) {
            friends.add(bean.inviteeid);
        }
        // With 25 loaded, 25 distinct invitee ids means none appears twice.
        assertEquals(25, friends.size());
        assertEquals(26, adapter.getItemCount()); // and the list's end once
    }
}
