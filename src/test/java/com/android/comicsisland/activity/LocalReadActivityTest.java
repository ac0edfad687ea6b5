/*
 * Walks the local-reading screens under Robolectric. Before each test, a folder holding two small
 * PNG-named files is written to external storage and the reader test database is reset. One test
 * goes from LocalReadActivity to FileDetailActivity to CartoonReaderActivity. Each step reads the
 * intent the last screen started from its shadow and builds the next screen from it. The other
 * tests check that edit-mode marks follow items rather than recycled rows, and that
 * ImgFileListActivity groups media store pictures by folder and opens one in PhotoActivity.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.cartoon.CartoonReaderActivity;
import com.android.comicsisland.bean.FileBean;
import com.android.comicsisland.logic.FileTraversal;
import com.android.comicsisland.utils.AppInitUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalReadActivityTest {

    /**
     * The folder the setup fills; tests compare list items and intent paths against it, and the
     * edit-mode test creates a sibling beside it.
     */
    private File folder;

    @Before
    public void anImportedFolderOfTwoPictures() throws Exception {
        // Clears the reader test database so rows left by an earlier test cannot show up in these
        // lists.
        BookDetailActivityTest.ReaderTestDb.reset();
        // The listing test finds this folder by File equality among LocalReadActivity's rows, so
        // it must sit where that screen looks.
        folder = new File(Environment.getExternalStorageDirectory(), "manhuadao/local/comic");
        folder.mkdirs();
        for (String name : new String[] { "01.png", "02.png" }) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            // Each file gets just four bytes that begin like a PNG signature, not a full image.
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
            out.close();
        }
    }

    @Test
    public void theFolderIsListedAndItsPicturesOpenInTheReader() {
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class).setup().get();
        ListView list = (ListView) local.findViewById(R.id.listView);
        // -1 means not found; the loop keeps the last matching index, and the assertion below
        // fails if the folder was never listed.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (folder.equals(((FileBean) list.getAdapter().getItem(i)).file)) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // A null view is enough here because the click goes through the list's item click
        // listener; the position doubles as the id.
        list.performItemClick(null, position, position);
        Intent detail = shadowOf(local).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Built from the exact intent LocalReadActivity started, so that intent's extras decide
        // which folder the detail screen lists: two files are expected.
        FileDetailActivity files = Robolectric.buildActivity(FileDetailActivity.class, detail).setup().get();
        ListView fileList = (ListView) files.findViewById(R.id.listView);
        assertEquals(2, fileList.getAdapter().getCount());
        // Clicks the second row's own view rather than going through the list, so the row's click
        // handler must be what starts the reader.
        fileList.getChildAt(1).performClick();

        Intent read = shadowOf(files).getNextStartedActivity();
        assertEquals(CartoonReaderActivity.class.getName(), read.getComponent().getClassName());
        List<String> pictures = read.getStringArrayListExtra("mainHeadPicList");
        assertEquals(2, pictures.size());
        // picindex 1 matches the row clicked at index 1, with both pictures passed in
        // mainHeadPicList.
        assertEquals(1, read.getIntExtra("picindex", -1));
    }

    @Test
    public void aRowReboundInEditModeKeepsTheMarkOfTheItemItShowedBefore() {
        // A second folder gives the list a second item, so row 0's view can be rebound to item 1
        // below.
        new File(folder.getParentFile(), "other").mkdirs();
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class).setup().get();
        // Clicking the right title-bar button enters the edit mode named in the test, where rows
        // carry a checkbox.
        local.findViewById(R.id.btnRight_tv).performClick();
        ListView list = (ListView) local.findViewById(R.id.listView);
        // A fresh row for item 0, built with no view to reuse; its checkbox click marks item 0.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.checkbox).performClick();
        list.getAdapter().getView(1, row, list); // the row scrolled off and shows the next item
        // Item 0 keeps its mark after its view is reused, and item 1 does not inherit it; a
        // checkbox still bound to the old item, or one copying its state over, fails one of these.
        assertTrue(((FileBean) list.getAdapter().getItem(0)).isCheck);
        assertFalse(((FileBean) list.getAdapter().getItem(1)).isCheck);
    }

    @Test
    public void theDevicesPictureFoldersAreListedAndOneOpens() {
        // App-wide utilities are initialised before ImgFileListActivity starts.
        AppInitUtils.init(RuntimeEnvironment.getApplication());
        // the device's media store holds the two pictures of the folder, newest first, and one of another folder
        final MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        // The cursor order puts 02.png first and 01.png last, with a picture of another folder
        // between them.
        images.addRow(new Object[] { new File(folder, "02.png").getPath() });
        images.addRow(new Object[] { "/sdcard/DCIM/Camera/a.jpg" });
        images.addRow(new Object[] { new File(folder, "01.png").getPath() });
        // Every query on the MediaStore authority returns this same cursor, whatever the uri,
        // projection, selection or sort order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) { return images; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] arguments) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] arguments) { return 0; }
        });

        ImgFileListActivity pictures = Robolectric.buildActivity(ImgFileListActivity.class).setup().get();
        ListView list = (ListView) pictures.findViewById(R.id.listView);
        // Three pictures in two folders give two rows.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is expected to be the comic folder, the folder of the cursor's first row.
        assertEquals("comic", ((TextView) list.getChildAt(0).findViewById(R.id.fileName)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(pictures).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        FileTraversal opened = open.getParcelableExtra("data");
        // The opened folder keeps the cursor's order, 02.png before 01.png, and leaves out the
        // other folder's a.jpg.
        assertEquals(Arrays.asList(new File(folder, "02.png").getPath(), new File(folder, "01.png").getPath()), opened.filePaths);
    }
}
