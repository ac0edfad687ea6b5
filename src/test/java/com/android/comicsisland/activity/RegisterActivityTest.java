/*
 * Drives account registration through RegisterActivity, either opened on its own or started from
 * LoginActivity, and checks the results in the stub server's Data store. registerFromSignIn hands
 * the register screen's result back to the sign-in screen, which then signs in and starts
 * BindPhoneActivity. bindPhone builds on that path to request a code, enter it and verify it. The
 * refusal cases check that nothing new is written to the users table.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Registering an account from the sign-in screen, signing in with it and binding a phone to it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends SignedInServerTest {

    /**
     * Opens a register screen that no caller waits on, for cases that only look at the store or
     * the screen.
     */
    private static RegisterActivity register(String email, String password) {
        return register(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class), email, password);
    }

    /**
     * Puts the same password in both password fields, so only the e-mail decides whether
     * registration passes. It returns right after the tap, so callers wait for the server
     * themselves.
     */
    private static RegisterActivity register(Intent intent, String email, String password) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_postbox)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_password_again)).setText(password);
        activity.findViewById(R.id.btn_register).performClick();
        return activity;
    }

    /** Taps register on the sign-in screen, registers there and hands the result back, which signs the user in. */
    private static LoginActivity registerFromSignIn(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist).performClick();
        // The register screen is built from the intent the sign-in screen started, so its result
        // can be routed back to that request.
        Intent started = shadowOf(login).getNextStartedActivity();
        final RegisterActivity activity = register(started, email, "abc123");
        assertTrue(waitFor(() -> activity.isFinishing()));
        // receiveResult delivers the register screen's result code and intent to the sign-in
        // screen, as finishing would. Sign-in counts as done once AppConfig holds a uid.
        shadowOf(login).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertTrue(waitFor(() -> AppConfig.userInfo.uid != null));
        return login;
    }

    @Test
    public void registersAnAccountThatCanSignIn() throws Exception {
        LoginActivity login = registerFromSignIn("new@example.com");
        assertEquals(Data.text(Data.get().find("users", "email", "new@example.com"), "uid"), AppConfig.userInfo.uid);
        // an account without a phone is asked to bind one
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Registers and signs in with the e-mail, then binds the phone on the screen that sign-in opens, with the code sent. */
    private static BindPhoneActivity bindPhone(String email, String phone) throws Exception {
        LoginActivity login = registerFromSignIn(email);
        // After sign-in, the next activity the sign-in screen started is the bind screen, so it is
        // built from that intent.
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText(phone);
        bind.findViewById(R.id.tv_getcode).performClick();
        // The code is read from account_smscodes once the server has stored it for this phone,
        // since no message is received in the test.
        assertTrue(waitFor(() -> Data.get().find("account_smscodes", "phone", phone) != null));
        ((EditText) bind.findViewById(R.id.et_code)).setText(Data.text(Data.get().find("account_smscodes", "phone", phone), "code"));
        // verify is tapped (while it can be) until the code's number has come back and the phone is bound
        final View verify = bind.findViewById(R.id.btn_verify_phonenumber);
        // Verify is clicked only while it is enabled, and polling goes on until the bind screen
        // finishes, which marks the phone as bound.
        assertTrue(waitFor(() -> {
            if (verify.isEnabled()) {
                verify.performClick();
            }
            return bind.isFinishing();
        }));
        return bind;
    }

    @Test
    public void bindsAPhoneWithTheCodeIssuedForIt() throws Exception {
        bindPhone("phone@example.com", "13900000003");
        assertEquals("13900000003", Data.text(Data.get().find("users", "email", "phone@example.com"), "phone"));
    }

    @Test
    public void theBindTaskIsAcceptedAndRewarded() throws Exception {
        BindPhoneActivity bind = bindPhone("task@example.com", "13900000004");
        assertEquals(bind.getString(R.string.bindphone_success2), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // the task list shows the bind task done
        final ListView tasks = (ListView) Robolectric.buildActivity(TaskCenterActivity.class).setup().get().findViewById(R.id.listView);
        assertTrue(waitFor(() -> tasks.getAdapter() != null));
        // Item 2 of the task list is the bind task. Its text is the task name, two spaces and the
        // completed label.
        assertEquals("绑定手机  " + bind.getString(R.string.completed), tasks.getAdapter().getItem(2));
    }

    @Test
    public void refusesAnEmailAlreadyRegistered() throws Exception {
        register("taken@example.com", "abc123");
        assertTrue(waitFor(() -> Data.get().find("users", "email", "taken@example.com") != null));
        final RegisterActivity again = register("taken@example.com", "abc456");
        // The sleep and the never-true waitFor only pass time, so a late answer from the server
        // can arrive before the screen and store are checked; waitFor's result is ignored.
        Thread.sleep(500);
        waitFor(() -> false);
        assertFalse(again.isFinishing());
        // The password still stored is the first one, so the second registration changed nothing.
        assertEquals("abc123", Data.text(Data.get().find("users", "email", "taken@example.com"), "password"));
    }

    @Test
    public void refusesAMalformedEmail() throws Exception {
        RegisterActivity activity = register("not-an-email", "abc123");
        // The toast is checked straight after the tap, so a malformed e-mail is refused on the
        // screen itself. Afterwards the store still holds 2 users, showing no account was added.
        assertEquals(activity.getString(R.string.postbox_rule), ShadowToast.getTextOfLatestToast());
        waitFor(() -> false);
        assertEquals(2, Data.get().list("users").size());
    }
}
