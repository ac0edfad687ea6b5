package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Registering an account on RegisterActivity, then signing in with it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends SignedInServerTest {

    private static RegisterActivity register(String email, String password) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_postbox)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_password_again)).setText(password);
        activity.findViewById(R.id.btn_register).performClick();
        return activity;
    }

    @Test
    public void registersAnAccountThatCanSignIn() throws Exception {
        final RegisterActivity activity = register("new@example.com", "abc123");
        assertTrue(waitFor(() -> activity.isFinishing()));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("new@example.com", shadowOf(activity).getResultIntent().getStringExtra("postBox"));
        assertNotNull(Data.get().find("users", "email", "new@example.com"));

        final LoginActivity login = signIn("new@example.com", "abc123");
        assertTrue(waitFor(() -> AppConfig.userInfo.uid != null));
        assertEquals(Data.text(Data.get().find("users", "email", "new@example.com"), "uid"), AppConfig.userInfo.uid);
        // an account without a phone is asked to bind one
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAnEmailAlreadyRegistered() throws Exception {
        register("taken@example.com", "abc123");
        assertTrue(waitFor(() -> Data.get().find("users", "email", "taken@example.com") != null));
        final RegisterActivity again = register("taken@example.com", "abc456");
        Thread.sleep(500);
        waitFor(() -> false);
        assertFalse(again.isFinishing());
        assertEquals("abc123", Data.text(Data.get().find("users", "email", "taken@example.com"), "password"));
    }

    @Test
    public void refusesAMalformedEmail() throws Exception {
        RegisterActivity activity = register("not-an-email", "abc123");
        assertEquals(activity.getString(R.string.postbox_rule), ShadowToast.getTextOfLatestToast());
        waitFor(() -> false);
        assertEquals(2, Data.get().list("users").size());
    }
}
