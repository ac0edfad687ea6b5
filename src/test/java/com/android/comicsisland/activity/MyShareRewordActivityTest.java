package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The friends a user invited by sharing, on MyShareRewordActivity. */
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
}
