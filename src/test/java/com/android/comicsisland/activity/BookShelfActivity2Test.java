/*
 * Seeds the shared database with one collected comic (102, no chapter read) and one read comic
 * (101, chapter 1) before each test, then drives BookShelfActivity2's fragments: index 0 holds the
 * collection grid and index 2 the history list. The second test seeds a finished download with an
 * older update time and a cached detail, and waits for the shelf's startup work to store the
 * server's time and copy the detail into the download folder.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.cache.BookDetailLoader;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The bookrack lists the collected and the read comics, and its update check shows how far a read comic is updated. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivity2Test extends CoreServerTest {

    @Before
    public void aCollectedAndAReadComic() {
        BookDetailActivityTest.ReaderTestDb.reset();
        DatabaseOperator database = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        // BOOK_INFO is emptied explicitly; the second test relies on it holding only the row it
        // inserts.
        database.clearTable("BOOK_INFO");
        ContentValues collected = new ContentValues();
        collected.put("MID", 5102);
        collected.put("BIGMID", 102);
        collected.put("MNAME", "星光餐厅");
        collected.put("CID", 0);
        collected.put("CNAME", "0");
        collected.put("CNUM", 0);
        collected.put("PROCESSTYPE", "1");
        collected.put("LASTUPTIME", "2026-12-01");
        database.insert("MY_COLLECTION", collected);
        ContentValues read = new ContentValues();
        read.put("MID", 5101);
        read.put("BIGMID", 101);
        read.put("MNAME", "海岛冒险");
        read.put("CID", 1);
        read.put("CNAME", "第1话");
        read.put("CNUM", 1);
        // LASTUPCID 1 is what the history row first shows as its known update, before the server
        // check raises it.
        read.put("LASTUPCID", 1);
        read.put("PAGEURL", "");
        database.insert("MY_HISTORY", read);
    }

    @Test
    public void listsTheCollectionAndTheHistoryAndTheUpdateCheckRefreshesThePageOnScreen() throws Exception {
        ActivityController<BookShelfActivity2> controller = Robolectric.buildActivity(BookShelfActivity2.class).setup();
        BookShelfActivity2 shelf = controller.get();
        ListAdapter collection = ((GridView) shelf.fragments.get(0).getView()).getAdapter();
        assertEquals(1, collection.getCount());
        assertEquals("星光餐厅", ((TextView) collection.getView(0, null, null).findViewById(R.id.bookrack_gridview_bookname)).getText().toString());

        shelf.findViewById(R.id.btnHistory).performClick();
        ListView history = (ListView) shelf.fragments.get(2).getView();
        assertEquals("海岛冒险", rowText(history, R.id.bookName));
        assertEquals("第1话", rowText(history, R.id.readPart));
        // Before any check, the update label is the string followed by 1, the stored LASTUPCID.
        assertEquals(shelf.getString(R.string.detial_updata) + 1, rowText(history, R.id.updataPart));

        // the server has three chapters of the comic read
        shelf.refreshUpdateStatus();
        assertTrue(waitFor(() -> (shelf.getString(R.string.detial_updata) + 3).equals(rowText(history, R.id.updataPart))));
        // Taking the controller through pause, stop and destroy ends the activity's lifecycle
        // before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aDownloadedBookGetsTheServersUpdateTimeAndItsCachedDetailIsCopiedToTheDownloadFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File downloads = new File(app.getFilesDir(), "downloads");
        // Download folder set through preferences; the copied detail is expected at
        // downloads/5101/5101.txt beneath it.
        PrefsUtil.putString(app, "DownloadPath", "path", downloads.getAbsolutePath());
        // Cached detail JSON for MID 5101, the text expected to be copied verbatim.
        BookDetailLoader.saveCache(app, "5101", "{\"code\":\"200\"}");
        ContentValues part = new ContentValues();
        part.put("MID", 5101);
        part.put("BIGMID", 101);
        part.put("CID", 10101);
        // A finished download row whose update time is older than the server's.
        part.put("STATES", DownloadManager.STATE_FINISHED);
        part.put("LASTUPTIME", "2026-11-01 10:00:00");
        DatabaseOperator.getInstance(app).insert("BOOK_INFO", part);

        ActivityController<BookShelfActivity2> controller = Robolectric.buildActivity(BookShelfActivity2.class).setup();
        // the comic's update time on the server (comics.json)
        assertTrue(waitFor(() -> "2026-12-01 10:00:00".equals(
                BookDetailActivityTest.ReaderTestDb.single("select LASTUPTIME from BOOK_INFO where MID = ?", "5101"))));
        assertTrue(waitFor(() -> "{\"code\":\"200\"}".equals(
                CommonUtils.readFileToString(new File(downloads, "5101/5101.txt").getAbsolutePath()))));
        controller.pause().stop().destroy();
    }

    private static String rowText(ListView list, int id) {
        // Builds a fresh view for row 0 on each call, so it reflects the adapter's current data,
        // which the polling in the first test relies on.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }
}
