package com.android.comicsisland.activity;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.comicsisland.utils.AppConfig;

import org.robolectric.Robolectric;

/** Base of the tests that sign in first, as a user does: on LoginActivity. */
public abstract class SignedInServerTest extends AccountServerTest {

    /** Types the account and password on LoginActivity and taps sign-in. */
    protected static LoginActivity signIn(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_postbox)).setText(account);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** Signs in the stand-in server's first user (1001). */
    protected static void signInReader() throws Exception {
        signIn("13800000001", "secret1");
        assertTrue(waitFor(() -> "1001".equals(AppConfig.userInfo.uid)));
    }
}
