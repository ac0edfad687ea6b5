/*
 * Checks LogoutActivity after signInReader. It shows user 1001's id, nickname and gender. Signing
 * out runs through UserInfoEditActivity's logout button, the result handed back to LogoutActivity,
 * and a confirmation dialog; only after that are the uid cleared and the exit toast shown.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen (opened from the "more" screen's signed-in row) shows who is signed in. */
@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest extends SignedInServerTest {

    @Test
    public void showsTheSignedInUser() throws Exception {
        signInReader();
        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        assertEquals("1001", ((TextView) activity.findViewById(R.id.userid)).getText().toString());
        assertEquals("读者一号", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(activity.getString(R.string.gender_boy), ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
    }

    @Test
    public void theEditScreensLogoutButtonSignsOutOnceConfirmed() throws Exception {
        signInReader();
        final LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        // The edit link starts UserInfoEditActivity; its intent is kept so the result can be
        // matched to it.
        activity.findViewById(R.id.tv_edit).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, started).setup().get();
        edit.findViewById(R.id.bt_logout).performClick();
        assertTrue(edit.isFinishing());
        // Robolectric does not pass results between activities, so the edit screen's result code
        // and intent are handed to LogoutActivity by hand; that result is what brings up the
        // confirm dialog.
        shadowOf(activity).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(() -> activity.isFinishing()));
        // Only after the sure button does LogoutActivity finish with the uid cleared and the
        // exit_success toast.
        assertNull(AppConfig.userInfo.uid);
        assertEquals(activity.getString(R.string.exit_success), ShadowToast.getTextOfLatestToast());
    }
}
