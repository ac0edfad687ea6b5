/*
 * Drives sign-in through LoginActivity with the inherited signIn, signInReader and waitFor
 * helpers. In the tests' data, user 1001 has phone 13800000001 and password secret1, as the
 * assertions show. The success test checks the uid in AppConfig.userInfo, the USER table, the
 * toast and that the screen finishes; the refusal tests check the error toast and an unset or
 * unchanged sign-in. The collection tests reset the reader database, sign in, then run by hand the
 * CollectUpdateService that sign-in queued, and poll MY_COLLECTION. Results arrive asynchronously,
 * so most checks poll with waitFor.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.service.CollectUpdateService;
import com.android.comicsisland.tools.NetworkState;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Sign-in on LoginActivity against the stand-in server's users, also after changing the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SignedInServerTest {

    @Test
    public void signsInAUserOfTheServer() throws Exception {
        // signIn returns the LoginActivity it drove; that screen finishing is the sign of a
        // successful sign-in.
        final LoginActivity activity = signIn("13800000001", "secret1");
        assertTrue(waitFor(() -> activity.isFinishing()));
        assertEquals("1001", AppConfig.userInfo.uid);
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // Besides the in-memory user, the uid must also be stored as the first row of the USER
        // table.
        Cursor cursor = DatabaseHelper.getInstance(activity).rawQuery("select UID from USER", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("1001", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void theComicsAUserCollectedComeToTheBookrackOfAFreshInstall() throws Exception {
        BookDetailActivityTest.ReaderTestDb.reset();
        // Marks comic 102 as collected by user 1001 in the server's data, so after the reset the
        // local shelf can only get it through sign-in.
        Data.get().mark("reader_collect", "1001:102", true);
        signInReader();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Sign-in starts a service asynchronously; wait until one is queued.
        assertTrue(waitFor(() -> app.peekNextStartedService() != null));
        // Robolectric does not run started services by itself, so the queued intent is used to
        // build CollectUpdateService and deliver one start command with flags 0 and start id 1.
        Robolectric.buildService(CollectUpdateService.class, app.getNextStartedService()).create().startCommand(0, 1);
        assertTrue(waitFor(() -> BookDetailActivityTest.ReaderTestDb.count("select MID from MY_COLLECTION where BIGMID = ?", "102") == 1));

        Robolectric.buildActivity(BookRackActivity.class).setup();
        // In the bookrack's collection list the advert entries come first, so index
        // advertList.size() is the first collected comic, expected to be comic 102's name.
        assertEquals("星光餐厅", NetworkState.collectionList.get(NetworkState.advertList.size()).getMNAME());
    }

    @Test
    public void aComicRestoredFromTheCloudShelfKeepsTheTimeItWasAdded() throws Exception {
        BookDetailActivityTest.ReaderTestDb.reset();
        signInReader();
        // Taken before the comic is added, as a lower bound; it is compared as a string below, so
        // it must share READTIME's format.
        String added = TimeUtils.formatTime(System.currentTimeMillis() / 1000);
        BooklistDetailActivityTest.addFirstComic();
        // Clearing the local collection and signing out means the second sign-in can restore comic
        // 104 only from the cloud shelf.
        DatabaseOperator.getInstance(RuntimeEnvironment.getApplication()).clearTable("MY_COLLECTION");
        AppConfig.userInfo.cleanUser();
        signInReader();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> app.peekNextStartedService() != null));
        Robolectric.buildService(CollectUpdateService.class, app.getNextStartedService()).create().startCommand(0, 1);
        assertTrue(waitFor(() -> BookDetailActivityTest.ReaderTestDb.count("select MID from MY_COLLECTION where BIGMID = ?", "104") == 1));
        String readTime = BookDetailActivityTest.ReaderTestDb.single("select READTIME from MY_COLLECTION where BIGMID = ?", "104");
        // A string comparison orders times only for a fixed-width format; on failure the message
        // shows the stored READTIME.
        assertTrue(readTime, readTime.compareTo(added) >= 0);
    }

    @Test
    public void theSavedSignInOnTheSharedStorageHoldsNoPasswordAndOneKeySignInStillWorks() throws Exception {
        signInReader();
        // The saved file sits under the download path kept in preferences, plus LOCAL_LOGIN_SUFFIX
        // and userFileName with a .txt ending.
        String saved = CommonUtils.readFile(SpUtils.getString(RuntimeEnvironment.getApplication(), "DownloadPath", "path", "")
                + LoginActivity.LOCAL_LOGIN_SUFFIX + "/" + LoginActivity.userFileName + ".txt");
        assertTrue(saved, saved.contains("13800000001") && !saved.contains("secret1"));
        AppConfig.userInfo.cleanUser();
        // With both one-key extras set and the user signed out, LoginActivity must sign in from
        // the saved file with nothing typed.
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra(LoginActivity.EXTRA_IS_ONE_KEY, true)
                .putExtra(LoginActivity.EXTRA_PASS_ONE_KEY, true)).setup();
        assertTrue(waitFor(() -> "1001".equals(AppConfig.userInfo.uid)));
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        LoginActivity activity = signIn("13800000001", "wrong1");
        assertTrue(waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused password leaves no uid and keeps the screen open.
        assertEquals(null, AppConfig.userInfo.uid);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusesAnUnknownPhone() throws Exception {
        LoginActivity activity = signIn("13900000009", "secret1");
        assertTrue(waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signsInWithTheChangedPasswordOnly() throws Exception {
        signInReader();
        // Changes the signed-in user's password to secret9; the screen finishing marks the change
        // as accepted.
        final ChangeNewPwdActivity change = Robolectric.buildActivity(ChangeNewPwdActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.input_new_pwd)).setText("secret9");
        change.findViewById(R.id.submitNewPwd).performClick();
        assertTrue(waitFor(() -> change.isFinishing()));
        AppConfig.userInfo.cleanUser();
        // After the change, the old password must get the wrong-password toast, and only secret9
        // signs in.
        signIn("13800000001", "secret1");
        assertTrue(waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        signIn("13800000001", "secret9");
        assertTrue(waitFor(() -> "1001".equals(AppConfig.userInfo.uid)));
    }

    @Test
    public void thirdPartySignInIsRefused() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The QQ button; the expected result is the auth_error toast with nobody signed in.
        activity.findViewById(R.id.login_qq).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, AppConfig.userInfo.uid);
    }
}
