/*
 * Tests deleting, pausing, listing and reopening downloads. Before each test the reader database
 * and the BOOK_INFO table are cleared and the DownloadManager singleton is dropped. Three finished
 * chapters are then recorded, each with one page file: two of book 5101 and one of book 5102. The
 * edit screens start DownloadService with an intent, and each test takes that intent from the
 * application's started-services queue and runs the service itself. It then checks the database
 * rows and polls for the files the service removes.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.AppInitUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteBookActivityTest extends CoreServerTest {

    private Application app;
    private File downloads;

    /**
     * Records a finished chapter and creates its single page file under downloads/mid/cid, so
     * deletion can be checked on disk. createNewFile returns false if the file already exists,
     * which fails the assertion.
     */
    private void downloaded(String mid, String bigMid, String cid, long addTime) throws Exception {
        queued(mid, bigMid, cid, addTime, DownloadManager.STATE_FINISHED);
        File page = new File(downloads, mid + "/" + cid + "/page1.png");
        page.getParentFile().mkdirs();
        assertTrue(page.createNewFile());
    }

    /**
     * Inserts one BOOK_INFO row for a chapter. A larger ADDTIME makes a book the newer and lists
     * it first, and STATES holds one of DownloadManager's state constants.
     */
    private void queued(String mid, String bigMid, String cid, long addTime, String state) {
        ContentValues part = new ContentValues();
        part.put("MID", mid);
        part.put("BIGMID", bigMid);
        part.put("CID", cid);
        part.put("ADDTIME", addTime);
        part.put("STATES", state);
        DatabaseOperator.getInstance(app).insert("BOOK_INFO", part);
    }

    @Before
    public void downloadedBooks() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BookDetailActivityTest.ReaderTestDb.reset();
        // the manager is a process-wide singleton: an earlier test may have made it with its own application
        java.lang.reflect.Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the database outlives a test class: downloads queued by earlier tests must not be listed here
        DatabaseOperator.getInstance(app).clearTable("BOOK_INFO");
        downloads = new File(app.getFilesDir(), "downloads");
        // The saved DownloadPath points at the same folder the helpers write page files into.
        PrefsUtil.putString(app, "DownloadPath", "path", downloads.getAbsolutePath());
        // Book 5101 gets two chapters with ADDTIME 2 and book 5102 one with ADDTIME 1. The book
        // list therefore shows two rows, with 5101 first.
        downloaded("5101", "101", "10101", 2);
        downloaded("5101", "101", "10102", 2);
        downloaded("5102", "102", "10201", 1);
    }

    @Test
    public void aCheckedBookIsDeletedWithItsFiles() throws Exception {
        DeleteBookActivity edit = Robolectric.buildActivity(DeleteBookActivity.class).setup().get();
        ListView books = (ListView) edit.findViewById(R.id.delete_listview);
        assertEquals(2, books.getAdapter().getCount());

        // the newest download comes first
        books.getAdapter().getView(0, null, books).findViewById(R.id.check_delete_item).performClick();
        edit.findViewById(R.id.deleteall).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation, which takes the list from two rows to one
        // before the service has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, books.getAdapter().getCount());

        // The deletion itself is done by DownloadService, so its intent is taken from the
        // application's queue and run directly with startCommand.
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.TYPE_DELETE_BOOK, delete.getIntExtra("type", 0));
        Robolectric.buildService(DownloadService.class, delete).create().startCommand(0, 1);
        assertEquals(0, BookDetailActivityTest.ReaderTestDb.count("select CID from BOOK_INFO where MID = ?", "5101"));
        assertEquals(1, BookDetailActivityTest.ReaderTestDb.count("select CID from BOOK_INFO where MID = ?", "5102"));
        // The folder removal is polled, since it is not expected to be finished when startCommand
        // returns; 5102's page file must survive.
        assertTrue(waitFor(() -> !new File(downloads, "5101").exists()));
        assertTrue(new File(downloads, "5102/10201/page1.png").exists());
    }

    @Test
    public void aCheckedBooksWaitingChapterIsPaused() throws Exception {
        // A waiting chapter of a third book, 5103, with ADDTIME 3, is the newest, so row 0 of the
        // list is that book.
        queued("5103", "103", "10301", 3, DownloadManager.STATE_WAITING);
        DeleteBookActivity edit = Robolectric.buildActivity(DeleteBookActivity.class).setup().get();
        ListView books = (ListView) edit.findViewById(R.id.delete_listview);
        books.getAdapter().getView(0, null, books).findViewById(R.id.check_delete_item).performClick();
        edit.findViewById(R.id.pauseall).performClick();

        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.TYPE_PAUSE_ALL, pause.getIntExtra("type", 0));
        Robolectric.buildService(DownloadService.class, pause).create().startCommand(0, 1);
        // After the pause runs, 5103's waiting chapter is paused, while 5101's finished chapter
        // 10101, which was not checked, keeps its finished state.
        assertEquals(DownloadManager.STATE_PAUSED,
                BookDetailActivityTest.ReaderTestDb.single("select STATES from BOOK_INFO where MID = ?", "5103"));
        assertEquals(DownloadManager.STATE_FINISHED,
                BookDetailActivityTest.ReaderTestDb.single("select STATES from BOOK_INFO where CID = ?", "10101"));
    }

    @Test
    public void theDownloadedBooksAreListedAndOneOpensItsChapters() {
        AppInitUtils.init(app);
        DownLoadActivity downloads = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        ListView books = (ListView) downloads.findViewById(R.id.down_listview);
        assertEquals(2, books.getAdapter().getCount());
        // the newest download comes first, both its chapters finished
        assertEquals("总下载数2个", ((TextView) books.getChildAt(0).findViewById(R.id.down_totle)).getText().toString());

        // Tapping row 0 must open the chapter screen for book 5101 through the MID extra.
        books.performItemClick(books.getChildAt(0), 0, 0);
        Intent chapters = shadowOf(downloads).getNextStartedActivity();
        assertEquals(DownloadManagementActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("5101", chapters.getStringExtra("MID"));
    }

    @Test
    public void theFinishedChaptersStayShownWhenTheChapterScreenComesBack() {
        AppInitUtils.init(app);
        // A third, waiting chapter of 5101 makes the chapter screen list three rows; the finished
        // filter then shows only the two finished ones.
        queued("5101", "101", "10103", 2, DownloadManager.STATE_WAITING);
        Intent intent = new Intent(app, DownloadManagementActivity.class).putExtra("MID", "5101");
        ActivityController<DownloadManagementActivity> screen = Robolectric.buildActivity(DownloadManagementActivity.class, intent).setup();
        ListView chapters = (ListView) screen.get().findViewById(R.id.listView1);
        assertEquals(3, chapters.getAdapter().getCount());
        ((RadioButton) screen.get().findViewById(R.id.down_finish)).setChecked(true);
        assertEquals(2, chapters.getAdapter().getCount());

        // Taking the activity through pause, stop, restart, start and resume imitates leaving the
        // screen and coming back. The finished filter must still be checked and the list still
        // show two rows.
        screen.pause().stop().restart().start().resume();
        assertTrue(((RadioButton) screen.get().findViewById(R.id.down_finish)).isChecked());
        assertEquals(2, chapters.getAdapter().getCount());
    }

    @Test
    public void aFinishedChapterReadBeforeOpensAtThePageLastRead() {
        AppInitUtils.init(app);
        Intent intent = new Intent(app, DownloadManagementActivity.class).putExtra("MID", "5101");
        DownloadManagementActivity screen = Robolectric.buildActivity(DownloadManagementActivity.class, intent).setup().get();
        ListView chapters = (ListView) screen.findViewById(R.id.listView1);
        // MY_HISTORY is emptied so the one history row is this one, which names row 0's CID and
        // page position 4 under CLICKPID.
        DatabaseOperator.getInstance(app).clearTable("MY_HISTORY");
        ContentValues history = new ContentValues();
        history.put("MID", 5101);
        history.put("MNAME", "海岛冒险");
        history.put("CID", ((DownloadBean) chapters.getAdapter().getItem(0)).getCID());
        history.put("CNAME", "第1话");
        history.put("CNUM", 1);
        history.put("CLICKPID", 4);
        history.put("PAGEURL", "");
        DatabaseOperator.getInstance(app).insert("MY_HISTORY", history);

        // Tapping a finished chapter's state view opens the reader, and the readinfo bundle must
        // carry pagerPosition 4 from the history row.
        chapters.getChildAt(0).findViewById(R.id.download_state).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(ComicViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(4, reader.getBundleExtra("readinfo").getInt("pagerPosition"));
    }

    @Test
    public void aCheckedChapterIsDeletedFromTheEditScreen() throws Exception {
        Intent intent = new Intent(app, DownloadManagementEditActivity.class).putExtra("MID", "5101");
        DownloadManagementEditActivity edit = Robolectric.buildActivity(DownloadManagementEditActivity.class, intent).setup().get();
        ListView chapters = (ListView) edit.findViewById(R.id.listView1);
        assertEquals(2, chapters.getAdapter().getCount());

        // Checking row 0 and confirming removes that chapter from the list, from two rows to one,
        // before the service runs.
        chapters.getChildAt(0).findViewById(R.id.checkBox).performClick();
        edit.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chapters.getAdapter().getCount());

        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.TYPE_DELETE_CHAPTERS, delete.getIntExtra("type", 0));
        Robolectric.buildService(DownloadService.class, delete).create().startCommand(0, 1);
        // The one 5101 row left is expected to be 10102, which shows that row 0 held 10101.
        assertEquals("10102", BookDetailActivityTest.ReaderTestDb.single("select CID from BOOK_INFO where MID = ?", "5101"));
        // The deleted chapter's folder is polled until it is gone, while the other chapter's page
        // file must still exist.
        assertTrue(waitFor(() -> !new File(downloads, "5101/10101").exists()));
        assertTrue(new File(downloads, "5101/10102/page1.png").exists());
    }
}
