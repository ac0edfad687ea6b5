/*
 * Checks two ways a user queues chapters for download, each against a freshly emptied local
 * database. In the first, chapters are picked from the list passed in by intent. In the second,
 * parts are picked from a source's grid and then confirmed in the download info picker. Both tests
 * finish by reading BOOK_INFO rows and the intent of the started download service, which carries
 * type 6 and, on the second path, the list of added tasks.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.android.comicsisland.adapter.PartListAdapter2;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdTocBean;
import com.android.comicsisland.database.DatabaseOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadComicActivityTest extends CoreServerTest {

    private Application app;

    @Before
    public void freshDatabase() {
        app = RuntimeEnvironment.getApplication();
        // Both the shared reader test database and the BOOK_INFO table are emptied, so the counts
        // below see only rows made by this test.
        BookDetailActivityTest.ReaderTestDb.reset();
        DatabaseOperator.getInstance(app).clearTable("BOOK_INFO");
        // Write permission for external storage is granted before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds a chapter bean with only its number and display name set.
     */
    private static MhdPartBean part(String number, String name) {
        MhdPartBean part = new MhdPartBean();
        part.partnumber = number;
        part.name = name;
        return part;
    }

    @Test
    public void aPickedFreeChapterIsQueuedForDownload() {
        MhdBookBean book = new MhdBookBean();
        book.storeBookId = "5101";
        book.bigbook_id = "101";
        book.title = "海岛冒险";
        book.chargetype = "1";
        MhdTocBean toc = new MhdTocBean();
        toc.bookPartList = new ArrayList<MhdPartBean>();
        toc.bookPartList.add(part("2", "第2话"));
        // Chapters are added in descending order, so the adapter position of chapter 1 is looked
        // up below rather than assumed.
        toc.bookPartList.add(part("1", "第1话"));
        Intent intent = new Intent(app, DownloadComicActivity.class).putExtra("bigBookBean", book)
                .putExtra("bookPartBean", toc);
        DownloadComicActivity picker = Robolectric.buildActivity(DownloadComicActivity.class, intent).setup().get();
        RecyclerView parts = (RecyclerView) picker.findViewById(R.id.support_recyclerview);
        PartListAdapter2 adapter = (PartListAdapter2) parts.getAdapter();
        assertEquals(2, adapter.getDataCount());

        // indexOf finds the chapter 1 bean in the adapter's data, so the position stays right
        // whatever order the adapter keeps.
        int first = adapter.getData().indexOf(toc.bookPartList.get(1));
        // OnItemClick is called directly, with a null view and the position just found.
        picker.OnItemClick(null, first);
        picker.findViewById(R.id.downloadComic_downSure).performClick();

        // Chapter 1 of store book 5101 gets a row with STATES 1, while chapter 2, which was never
        // picked, gets no row at all.
        assertEquals("1", BookDetailActivityTest.ReaderTestDb.single(
                "select STATES from BOOK_INFO where MID = ? and CID = ?", "5101", "1"));
        assertEquals(0, BookDetailActivityTest.ReaderTestDb.count("select CID from BOOK_INFO where CID = ?", "2"));
        Intent service = shadowOf(app).getNextStartedService();
        // The default of 0 given to getIntExtra would show up if the type extra were missing, so 6
        // proves that the extra was set.
        assertEquals(6, service.getIntExtra("type", 0));
        // The picked item is marked as downloaded in the adapter, and the screen moves on to
        // download management.
        assertTrue(adapter.getData().get(first).isDown);
        assertEquals(DownloadManagementActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partsPickedOnTheSourcesDownloadScreenAreQueued() throws Exception {
        Bundle book = new Bundle();
        book.putString("bigbook_id", "101");
        book.putString("bigbook_name", "海岛冒险");
        book.putString("book_id", "5101");
        book.putString("source_name", "海岛冒险");
        Intent intent = new Intent(app, SourcePartActivity.class).putExtra("bookinfo", book);
        SourcePartActivity source = Robolectric.buildActivity(SourcePartActivity.class, intent).setup().get();
        GridView sourceParts = (GridView) source.findViewById(R.id.girdView);
        // The grid's adapter may still be null until the parts arrive from the server, so the wait
        // checks for null before counting.
        assertTrue(waitFor(() -> sourceParts.getAdapter() != null && sourceParts.getAdapter().getCount() == 3));
        source.findViewById(R.id.btn_down).performClick();

        // The picker is built from the exact intent the download button started, so it gets the
        // same extras the real flow would.
        Intent pick = shadowOf(source).getNextStartedActivity();
        DownInfoActivity picker = Robolectric.buildActivity(DownInfoActivity.class, pick).setup().get();
        GridView parts = (GridView) picker.findViewById(R.id.girdView);
        assertEquals(3, parts.getAdapter().getCount());
        // Tapping the icon in a freshly inflated first cell selects the first of the three parts.
        parts.getAdapter().getView(0, null, parts).findViewById(R.id.ivAppIcon).performClick();
        picker.findViewById(R.id.downsure).performClick();
        // Confirming goes through an alert dialog, and its positive button is pressed to go ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation before the database and
        // the service intent are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, BookDetailActivityTest.ReaderTestDb.count("select CID from BOOK_INFO where MID = ? and STATES = 1", "5101"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(6, service.getIntExtra("type", 0));
        // Exactly one task is handed to the service, matching the one part selected.
        assertEquals(1, service.getParcelableArrayListExtra("add_downtask").size());
    }
}
