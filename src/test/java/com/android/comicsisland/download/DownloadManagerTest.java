/*
 * Drives DownloadManager and DownloadService on one queued part and watches the outcome through
 * the database and the files. The @Before method clears the manager's static instance by
 * reflection and reopens the DatabaseOperator singleton with this test's application. It then
 * empties BOOK_INFO and PAGE_INFO and inserts one BOOK_INFO row for MID 5101, CID 10101. Each test
 * starts a download, a delete or a failing download, and then waits until state() or the file
 * system shows the expected result. The reset must run before any getInstance call, or the tests
 * would reuse objects built for another application.
 */
package com.android.comicsisland.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.tools.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends CoreServerTest {

    private Application app;
    private DatabaseOperator database;
    /**
     * This is the folder that page files land in, taken from the stored preference. It is built
     * from the default "" when no path has been stored.
     */
    private File downloads;

    @Before
    public void queueOnePart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the manager is a process-wide singleton: a test before this one may have made it with its own application
        java.lang.reflect.Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        database = DatabaseOperator.getInstance(app);
        // An already open database is closed first, so that setContext and open bind it to this
        // test's application rather than keep a connection made for an earlier one.
        if (database.isOpen()) {
            database.close();
        }
        database.setContext(app);
        database.open();
        // the database too outlives a test class: parts queued by earlier tests must not answer for this one
        database.clearTable("BOOK_INFO");
        database.clearTable("PAGE_INFO");
        // a fresh install: the app's start has chosen the download folder
        downloads = new File(PrefsUtil.getString(app, "DownloadPath", "path", ""));
        // This is the part every test works on. Its STATES column is what state() reports as the
        // download's progress.
        ContentValues part = new ContentValues();
        part.put("MID", "5101");
        part.put("CID", "10101");
        part.put("MNAME", "海岛冒险");
        part.put("CNAME", "第1话");
        part.put("STATES", 1);
        part.put("PARTVERSION", 1);
        database.insert("BOOK_INFO", part);
    }

    /**
     * Returns the STATES of the 5101/10101 row as a string, or null once no such row exists. The
     * deletion test relies on that null. The finally block closes the cursor on both return paths.
     */
    private String state() {
        Cursor cursor = database.rawQuery("select STATES from BOOK_INFO where MID = ? and CID = ?", new String[] { "5101", "10101" });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aQueuedPartIsDownloadedToFilesAndMarkedFinished() throws Exception {
        DownloadManager.getInstance(app).addDownloadTask("5101", "10101", "1", "");
        // The download runs off the test thread, so the check waits for STATES to reach
        // STATE_FINISHED instead of checking once.
        assertTrue(waitFor(() -> DownloadManager.STATE_FINISHED.equals(state())));
        assertEquals(Environment.getExternalStorageDirectory(), downloads.getParentFile());
        // File.length() gives 0 for a missing file, so each assertion also proves that the page
        // exists under downloads/5101/10101/.
        for (String page : new String[] { "page1.png", "page2.png", "page3.png" }) {
            assertTrue(page, new File(downloads, "5101/10101/" + page).length() > 0);
        }
        // Besides the three files, exactly three PAGE_INFO rows for the part must carry PAGESTATES
        // 7.
        assertEquals(3, database.countRows("PAGE_INFO", "MID = ? and CID = ? and PAGESTATES = 7", new String[] { "5101", "10101" }));
    }

    @Test
    public void aPartSentToTheDownloadServiceIsDownloaded() throws Exception {
        // Only MID and CID travel in the intent; the service is handed them as a one-item list
        // under "add_downtask".
        ContentValues part = new ContentValues();
        part.put("MID", "5101");
        part.put("CID", "10101");
        ArrayList<ContentValues> parts = new ArrayList<ContentValues>();
        parts.add(part);
        Intent start = new Intent(app, DownloadService.class).putExtra("type", DownloadService.TYPE_START)
                .putParcelableArrayListExtra("add_downtask", parts);
        // create() and then startCommand(0, 1) calls onStartCommand with no flags and start id 1,
        // the way the system would start the service.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        assertTrue(waitFor(() -> DownloadManager.STATE_FINISHED.equals(state())));
        assertTrue(new File(downloads, "5101/10101/page1.png").length() > 0);
    }

    @Test
    public void deletingADownloadedPartDeletesItsFiles() throws Exception {
        DownloadManager.getInstance(app).addDownloadTask("5101", "10101", "1", "");
        assertTrue(waitFor(() -> DownloadManager.STATE_FINISHED.equals(state())));
        ContentValues part = new ContentValues();
        part.put("MID", "5101");
        part.put("CID", "10101");
        // The part is finished before it is handed to saveAndDownloadBooks. The test expects that
        // call to remove the part's folder and its BOOK_INFO row.
        DownloadManager.getInstance(app).saveAndDownloadBooks(java.util.Collections.singletonList(part));
        assertTrue(waitFor(() -> !new File(downloads, "5101/10101").exists()));
        assertEquals(null, state());
    }

    @Test
    public void anUnknownPartIsMarkedFailed() throws Exception {
        ContentValues part = new ContentValues();
        part.put("MID", "5101");
        part.put("CID", "99999");
        part.put("STATES", 1);
        // A second BOOK_INFO row is added with CID 99999 and no names. The manager is expected to
        // set it to STATE_ERROR.
        database.insert("BOOK_INFO", part);
        DownloadManager.getInstance(app).addDownloadTask("5101", "99999", "1", "");
        // The lambda queries by CID alone, because the row under test is not the one state()
        // reads.
        assertTrue(waitFor(() -> {
            Cursor cursor = database.rawQuery("select STATES from BOOK_INFO where CID = ?", new String[] { "99999" });
            try {
                return cursor.moveToFirst() && DownloadManager.STATE_ERROR.equals(cursor.getString(0));
            } finally {
                cursor.close();
            }
        }));
        // A failed part leaves no folder behind under downloads.
        assertFalse(new File(downloads, "5101/99999").exists());
    }
}
