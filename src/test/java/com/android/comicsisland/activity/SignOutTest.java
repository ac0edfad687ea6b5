/*
 * Signs the test server's first reader in through the login screen, then signs out from the more
 * screen's button and its confirmation dialog, and checks both the toast and that the shared
 * AppConfig.userInfo has lost its uid.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing out from the "more" screen after signing in (account's LogoutConfirmListener). */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends SignedInServerTest {

    @Test
    public void signsOutAndForgetsTheUser() throws Exception {
        // signInReader returns only once AppConfig.userInfo.uid is 1001, so the more screen below
        // is built with the user already signed in.
        signInReader();
        final MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The click opens a confirmation dialog; its positive button confirms the sign-out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is awaited first so that the uid is read only after the sign-out's answer has
        // been handled on the main looper.
        assertTrue(waitFor(() -> activity.getString(R.string.exit_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, AppConfig.userInfo.uid);
    }
}
