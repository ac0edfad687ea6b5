/*
 * Checks the bookshelf screen against the stub server. Before each test the reader database and
 * the static advert list are emptied, and one book is collected. The shelf's collectionList holds
 * the server's adverts first and the collected books after them, so each test first waits for the
 * adverts to arrive. One test deletes the book by long press and a confirmation dialog. The other
 * collects a second book after the shelf is shown, then redraws a grid cell.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;

import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.tools.NetworkState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookrackTest extends CoreServerTest {

    /**
     * JUnit runs the base class's data reset before this. advertList is static and would keep an
     * earlier test's adverts, and the tests take its becoming non-empty as the sign that the
     * server has answered.
     */
    @Before
    public void oneCollectedBook() {
        BookDetailActivityTest.ReaderTestDb.reset();
        NetworkState.advertList.clear();
        collect(5101, 101, "海岛冒险");
    }

    /**
     * Inserts one MY_COLLECTION row through the app's DatabaseOperator. The name fills both MNAME
     * and BIGMNAME, and BIGMID is the column the delete check later queries.
     */
    private static void collect(int mid, int bigMid, String name) {
        ContentValues book = new ContentValues();
        book.put("MID", mid);
        book.put("BIGMID", bigMid);
        book.put("MNAME", name);
        book.put("BIGMNAME", name);
        book.put("CID", 0);
        book.put("CNAME", "0");
        book.put("CNUM", 0);
        book.put("PROCESSTYPE", "1");
        book.put("LASTUPTIME", "2026-12-01 10:00:00");
        book.put("FIRST", 1);
        DatabaseOperator.getInstance(RuntimeEnvironment.getApplication()).insert("MY_COLLECTION", book);
    }

    @Test
    public void theCollectionIsListedAndALongPressDeletesIt() throws Exception {
        BookRackActivity rack = Robolectric.buildActivity(BookRackActivity.class).setup().get();
        // the shelf lists the server's adverts first, then the collection
        assertTrue(waitFor(() -> !NetworkState.advertList.isEmpty()));
        // With n adverts, the collected book sits at index n and the list holds n + 1 entries. For
        // example, two adverts put the book at position 2 in a list of 3.
        int position = NetworkState.advertList.size();
        assertEquals(position + 1, NetworkState.collectionList.size());
        assertEquals("海岛冒险", NetworkState.collectionList.get(position).getMNAME());

        // Calls the long-click listener directly with a null view, passing the book's index as
        // both position and id.
        rack.gridView.getOnItemLongClickListener().onItemLongClick(rack.gridView, null, position, position);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirmation posted to the main thread, so the database, list and
        // toast are updated before the checks.
        ShadowLooper.idleMainLooper();

        // After the delete, no MY_COLLECTION row with BIGMID 101 is left, collectionList is back
        // to the adverts alone, and the toast is the book's name followed by the bookrack_delect
        // string.
        assertEquals(0, BookDetailActivityTest.ReaderTestDb.count("select MID from MY_COLLECTION where BIGMID = ?", "101"));
        assertEquals(position, NetworkState.collectionList.size());
        assertEquals("海岛冒险" + rack.getString(R.string.bookrack_delect), ShadowToast.getTextOfLatestToast());
        // with nothing collected the empty shelf shows, though the adverts stay
        assertEquals(View.VISIBLE, rack.emptyView.getVisibility());
    }

    @Test
    public void aBookCollectedLaterShowsItsNameInTheCellThatHeldTheAddTile() throws Exception {
        BookRackActivity rack = Robolectric.buildActivity(BookRackActivity.class).setup().get();
        assertTrue(waitFor(() -> !NetworkState.advertList.isEmpty()));
        // Once the adverts have arrived, this index is one past the last entry, which is the cell
        // that held the add tile. Rendering it here gives a view to recycle later.
        int tile = NetworkState.collectionList.size();
        View cell = rack.gridView.getAdapter().getView(tile, null, rack.gridView);
        collect(5104, 104, "山海旅人");
        rack.refreshList();

        // Passing the earlier cell as convertView takes the adapter's recycling path. The recycled
        // cell must now show the new book's name view.
        cell = rack.gridView.getAdapter().getView(tile, cell, rack.gridView);

        assertEquals(View.VISIBLE, cell.findViewById(R.id.bookrack_gridview_bookname).getVisibility());
    }
}
