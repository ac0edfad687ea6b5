/*
 * Drives the profile edit screen with a reader signed in through signInReader. Each sub-screen
 * (nickname, area, signature) is built from the intent the profile screen started, and the
 * nickname result is fed back with receiveResult. Saves are checked in two places: in the stub
 * data of user 1001 and in the static AppConfig.userInfo. The @Before gives that static user an
 * area and a birthday, so the profile counts as complete unless a test clears one of them.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.Data;

/** Changing the nickname or the picture on the profile screen and saving it to the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest extends SignedInServerTest {

    /**
     * Area and birthday are set on the shared static user after sign-in.
     * refusesToSaveAnIncompleteProfile shows that saving is refused once the birthday is missing.
     */
    @Before
    public void signInReaderFromShanghai() throws Exception {
        signInReader();
        AppConfig.userInfo.fromarea = "上海";
        AppConfig.userInfo.birthday = "2000-01-01";
    }

    @Test
    public void savesANewNickname() throws Exception {
        final UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.findViewById(R.id.rl_nickname).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeNicknameActivity.class.getName(), started.getComponent().getClassName());

        ChangeNicknameActivity change = Robolectric.buildActivity(ChangeNicknameActivity.class, started).setup().get();
        ((EditText) change.findViewById(R.id.et_nickname)).setText("新昵称");
        change.findViewById(R.id.tv_ok).performClick();
        // Robolectric does not carry a finished activity's result back by itself. The nickname
        // screen's result code and intent are therefore handed to the profile screen by hand, as
        // onActivityResult would receive them.
        shadowOf(activity).receiveResult(started, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("新昵称", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());

        activity.findViewById(R.id.tv_save).performClick();
        // Saving goes to the server, so the toast and stored values are checked only once the
        // screen is finishing.
        assertTrue(waitFor(() -> activity.isFinishing()));
        assertEquals(activity.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
        // The new nickname must reach both the server's user record and the in-memory static user.
        assertEquals("新昵称", Data.text(Data.get().find("users", "uid", "1001"), "screenname"));
        assertEquals("新昵称", AppConfig.userInfo.screenname);
    }

    @Test
    public void theAreaScreenShowsTheCurrentArea() {
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.findViewById(R.id.rl_address).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ComeFromActivity area = Robolectric.buildActivity(ComeFromActivity.class, started).setup().get();
        assertEquals("上海", ((EditText) area.findViewById(R.id.et_comefrom)).getText().toString());
    }

    @Test
    public void theSignatureScreenShowsTheCurrentSignature() {
        AppConfig.userInfo.signatures = "今天也读漫画";
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.findViewById(R.id.rl_signatures).performClick();
        SignatureInputActivity edit = Robolectric.buildActivity(SignatureInputActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("今天也读漫画", ((EditText) edit.findViewById(R.id.signature_edit)).getText().toString());
        // "6/50" is the counter for the six characters of the prefilled signature, shown out of
        // 50.
        assertEquals("6/50", ((TextView) edit.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void savesANewPictureTakenWithTheCamera() throws Exception {
        // The camera permission is granted and external storage reported mounted before the screen
        // is built. The picture is read back below from under the external storage directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera).performClick();
        // The camera's answer is faked as an 8x8 bitmap in the "data" extra, delivered with
        // RESULT_OK to the capture intent the dialog started.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, photo);
        // the upload's progress dialog closes when its answer is in
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        activity.findViewById(R.id.tv_save).performClick();
        assertTrue(waitFor(() -> activity.isFinishing()));
        String url = Data.text(Data.get().find("users", "uid", "1001"), "profileimageurl");
        // The first file in manhuadao/saveimage is taken as the saved picture. Its bytes must
        // equal the image the server stored under the last path segment of the new
        // profileimageurl, e.g. the part after the final '/'.
        File taken = new File(Environment.getExternalStorageDirectory(), "manhuadao/saveimage").listFiles()[0];
        assertArrayEquals(Files.readAllBytes(taken.toPath()), Data.get().image(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void savesAProfileWithoutAStoredGenderAsTheBoyItShows() throws Exception {
        // With no stored gender the screen must show the boy label, and saving must still succeed
        // with that shown value.
        AppConfig.userInfo.gender = null;
        final UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        assertEquals(activity.getString(R.string.gender_boy), ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
        activity.findViewById(R.id.tv_save).performClick();
        assertTrue(waitFor(() -> activity.isFinishing()));
        assertEquals(activity.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesToSaveAnIncompleteProfile() throws Exception {
        AppConfig.userInfo.birthday = null;
        final UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals(activity.getString(R.string.tip_no_finish), ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this call only lets the whole wait pass. Any save sent
        // despite the toast would have reached the server data by then and changed the nickname
        // checked below.
        waitFor(() -> false);
        assertEquals("读者一号", Data.text(Data.get().find("users", "uid", "1001"), "screenname"));
    }
}
