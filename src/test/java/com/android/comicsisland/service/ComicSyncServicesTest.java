/*
 * Starts each bookrack sync service with a hand-built intent and checks the effect. The first two
 * tests ask the stub server's Data whether it has marked a key made of user, book and chapter. The
 * third test checks the rows that CollectUpdateService writes into MY_COLLECTION. The user id is
 * set before each test and cleared after it, so services that read it find the user signed in only
 * here.
 */
package com.android.comicsisland.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.comicsisland.activity.BookDetailActivityTest;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.bean.CloudBookBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Data;

/**
 * The bookrack's syncing with the server: a collected book and the chapter read are sent for the signed-in user, and
 * the books of the user's cloud shelf are put in the local collection.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicSyncServicesTest extends CoreServerTest {

    @Before
    public void signIn() {
        // AppConfig.userInfo is static, so it is reset in @After to keep later tests signed out.
        AppConfig.userInfo.uid = "1001";
    }

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void aCollectedBookIsPutOnTheUsersShelfOnTheServer() throws Exception {
        MhdBookBean book = new MhdBookBean();
        // Only bigbook_id is filled in; the server mark checked below joins the uid to it.
        book.bigbook_id = "101";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicCollectService.class)
                .putExtra("bigBookBean", book).putExtra("uid", "1001").putExtra("isCollect", true).putExtra("partNum", "1");
        Robolectric.buildService(ComicCollectService.class, intent).create().startCommand(0, 1);
        // The key is uid and bigbook_id joined by a colon, 1001:101.
        assertTrue(waitFor(() -> Data.get().marked("reader_collect", "1001:101")));
    }

    @Test
    public void theChapterReadIsLoggedForTheUser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicReadLogService.class)
                .putExtra("uid", "1001").putExtra("storebookid", "5101").putExtra("chapternum", "3");
        Robolectric.buildService(ComicReadLogService.class, intent).create().startCommand(0, 1);
        // The expected key joins uid, store book id and chapter number as 1001:5101:3, then passes
        // through Data.today.
        assertTrue(waitFor(() -> Data.get().marked("reader_log", Data.today("1001:5101:3"))));
    }

    @Test
    public void aBookOnTheUsersCloudShelfIsPutInTheLocalCollection() throws Exception {
        // The database that the lookups below read is reset before the service writes to it.
        BookDetailActivityTest.ReaderTestDb.reset();
        // the cloud shelf as the sign-in answer lists it
        List<CloudBookBean> cloudBooks = JsonUtils.parseList("[{\"bigbookid\":\"101\",\"uploadtime\":\"1764583200000\",\"partnum\":\"2\"}]",
                new TypeToken<ArrayList<CloudBookBean>>() {
                }.getType());
        // The cast matches the ArrayList type named in the TypeToken, and
        // putParcelableArrayListExtra needs an ArrayList.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectUpdateService.class)
                .putParcelableArrayListExtra("DATA", (ArrayList<CloudBookBean>) cloudBooks);
        Robolectric.buildService(CollectUpdateService.class, intent).create().startCommand(0, 1);
        // The cloud entry names bigbookid 101, yet the row is looked up by MID 5101. The MID and
        // the name come from the server's data for that book, and the row is written off the test
        // thread, hence the wait.
        assertTrue(waitFor(() -> "海岛冒险".equals(BookDetailActivityTest.ReaderTestDb.single("select MNAME from MY_COLLECTION where MID = ?", "5101"))));
        // The cloud shelf's partnum 2 is stored as CLOUDREADPARTNUM.
        assertEquals("2", BookDetailActivityTest.ReaderTestDb.single("select CLOUDREADPARTNUM from MY_COLLECTION where MID = ?", "5101"));
    }
}
