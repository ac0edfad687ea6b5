/*
 * Counts clicks in CLICKS_INFO, runs UploadDataService, and compares the server's total and the
 * local table. clicksOf reads the clickcount the server holds for a bigbookid, and storedClicks
 * counts every local row. On success the server's count must rise by the stored clicks and the
 * table must empty. With the proxy port set to 1 the service must stop itself and leave the row.
 */
package com.android.comicsisland.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.Data;

/**
 * The database and the network layer at work for a first-commit caller: the clicks counted in CLICKS_INFO are sent
 * by UploadDataService through net.HttpRequest to the app's own address, and dropped once the server took them.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadDataServiceTest extends CoreServerTest {

    private static int clicksOf(String bigBookId) {
        // Looks up the comics record whose bigbookid matches and reads its clickcount, passing 0
        // as the third argument.
        return Data.number(Data.get().find("comics", "bigbookid", bigBookId), "clickcount", 0);
    }

    private static int storedClicks(DatabaseHelper database) {
        // All rows are counted, whatever their TARGETID, so a row left by another test also
        // counts.
        Cursor cursor = database.rawQuery("select * from CLICKS_INFO", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void countedClicksAreUploadedAndThenDropped() throws Exception {
        final DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        database.open();
        ContentValues values = new ContentValues();
        values.put("TARGETID", "101");
        values.put("TYPE", "1");
        values.put("CLICKS", 3);
        database.insert("CLICKS_INFO", values);
        // The baseline is taken before the upload. If the server held 10 clicks, the test then
        // expects 13.
        int before = clicksOf("101");

        Robolectric.buildService(UploadDataService.class).create().startCommand(0, 1);

        // An empty table is taken as the sign that the upload succeeded and its rows were dropped.
        assertTrue(waitFor(() -> storedClicks(database) == 0));
        assertEquals(before + 3, clicksOf("101"));
    }

    @Test
    public void clicksStayWhenTheServerCannotBeReached() throws Exception {
        final DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        database.open();
        ContentValues values = new ContentValues();
        values.put("TARGETID", "101");
        values.put("TYPE", "1");
        values.put("CLICKS", 2);
        database.insert("CLICKS_INFO", values);
        String port = System.getProperty("http.proxyPort");
        // With the proxy port set to 1, the upload cannot reach the server.
        System.setProperty("http.proxyPort", "1");
        try {
            ServiceController<UploadDataService> service = Robolectric.buildService(UploadDataService.class).create()
                    .startCommand(0, 1);
            // The service stopping itself marks that its attempt is over, so the row count can
            // then be checked.
            assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Exactly one row must remain: the one inserted here, kept because the upload failed.
        assertEquals(1, storedClicks(database));
    }
}
