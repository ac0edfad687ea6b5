/*
 * The tests share a reset reader database and whereFrom set to 0. Rows are put straight into
 * MY_HISTORY or BOOK_MARK with DatabaseOperator, and onClick(int) then switches the screen to
 * another list. Assertions read the list adapter, the static MyConstants.historyList and the
 * database. A bottom-bar delete needs the dialog's positive button and an idle main looper before
 * its effect shows.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.downloadmamager.DownloadManager;
import com.android.comicsisland.tools.MyConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The "my" screen opens on the downloads, and says so when nothing was downloaded; its history lists and deletes. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest extends AccountServerTest {

    @Before
    public void onTheDownloadsOfAnEmptyDatabase() {
        BookDetailActivityTest.ReaderTestDb.reset();
        // whereFrom is static, so a value set by another test would carry over; 0 is the value
        // these tests start from.
        MyActivity.whereFrom = 0;
    }

    @Test
    public void saysNothingWasDownloaded() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        TextView tip = (TextView) activity.findViewById(R.id.tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("还没下载漫画喔~", tip.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.expandableListView1).getVisibility());
    }

    @Test
    public void listsTheHistoryNewestFirstAndDeletesARecord() {
        // Two history rows a day apart; the later READTIME, 5102, must come first.
        read(5101, "海岛冒险", "2026-12-01 10:00:00");
        read(5102, "星光餐厅", "2026-12-02 10:00:00");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Index 3 switches to the history list, as the assertions after it show.
        activity.onClick(3);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView1);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The static history list holds the same order the screen shows.
        assertEquals("星光餐厅", MyConstants.historyList.get(0).getMNAME());

        // the row's bottom bar: delete, then confirm
        MyActivity.esa.onClick("bb2", 0);
        // Confirms the delete; idling the main looper then lets queued work finish before the
        // asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Group 0 was 5102, so that record is the one removed, and 5101 is left.
        assertEquals(0, BookDetailActivityTest.ReaderTestDb.count("select MID from MY_HISTORY where MID = ?", "5102"));
        assertEquals(1, BookDetailActivityTest.ReaderTestDb.count("select MID from MY_HISTORY"));
    }

    @Test
    public void aBookmarkOfAChapterNamedByItsNumberOpensTheReaderAtThatChapter() {
        // A bookmark whose chapter name is just the number "8".
        ContentValues values = new ContentValues();
        values.put("MID", 5101);
        values.put("MNAME", "海岛冒险");
        values.put("CID", 8);
        values.put("CNAME", "8");
        values.put("PID", 3);
        values.put("PROCESSTYPE", "1");
        values.put("CNUM", 8);
        // CINDEX 7 differs from the chapter number 8; the reader's partnumber is expected to be
        // "8", the chapter named by its number.
        values.put("CINDEX", 7);
        DatabaseOperator.getInstance(RuntimeEnvironment.getApplication()).insert("BOOK_MARK", values);
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Index 2 switches to the bookmark list.
        activity.onClick(2);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView1);
        list.performItemClick(null, 0, 0);

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("8", reader.getBundleExtra("readinfo").getString("partnumber"));
    }

    @Test
    public void aClosedScreenIsNoLongerTheDownloadsListener() {
        Robolectric.buildActivity(MyActivity.class).setup().pause().stop().destroy();
        // After destroy, the download manager's progressListener must be null, so it keeps no
        // reference to the closed screen.
        assertNull(DownloadManager.getInstance(RuntimeEnvironment.getApplication()).progressListener);
    }

    /**
     * Inserts one MY_HISTORY row for chapter 1 of the given comic, with an empty PAGEURL and the
     * given READTIME, which sets the sort order.
     */
    private static void read(int mid, String name, String time) {
        ContentValues values = new ContentValues();
        values.put("MID", mid);
        values.put("MNAME", name);
        values.put("CID", 1);
        values.put("CNAME", "第1话");
        values.put("CNUM", 1);
        values.put("PAGEURL", "");
        values.put("PROCESSTYPE", "1");
        values.put("READTIME", time);
        DatabaseOperator.getInstance(RuntimeEnvironment.getApplication()).insert("MY_HISTORY", values);
    }
}
