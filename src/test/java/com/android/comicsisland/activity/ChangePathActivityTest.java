/*
 * Tests the screen that chooses the folder for downloads. Each test starts with a downloads folder
 * in app storage that holds a book folder 5101/10101 and an empty folder named other, and that
 * folder is saved as the DownloadPath preference. The tests pick a folder and confirm, press the
 * parent button with no saved path, send a volume key, and confirm a move into a folder that
 * already holds the book.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.android.comicsisland.tools.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChangePathActivityTest {

    private Application app;
    private File downloads;
    private File target;

    @Before
    public void downloadsWithOneBookAndAnEmptyFolder() {
        app = RuntimeEnvironment.getApplication();
        downloads = new File(app.getFilesDir(), "downloads");
        // A single mkdirs call creates downloads, 5101 and 10101, so the downloads folder lists
        // exactly two entries: 5101 and other.
        new File(downloads, "5101/10101").mkdirs();
        target = new File(downloads, "other");
        target.mkdirs();
        PrefsUtil.putString(app, "DownloadPath", "path", downloads.getAbsolutePath());
    }

    @Test
    public void choosingAFolderAndConfirmingMovesTheDownloadsThere() {
        // The two move tests pass haveDown as true; the other tests build the screen without it.
        Intent intent = new Intent(app, ChangePathActivity.class).putExtra("haveDown", true);
        ChangePathActivity change = Robolectric.buildActivity(ChangePathActivity.class, intent).setup().get();
        ListView list = (ListView) change.findViewById(R.id.file_list);
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the order of the two entries, so it looks up which position holds
        // the target folder.
        int position = target.equals(list.getAdapter().getItem(0)) ? 0 : 1;

        list.performItemClick(null, position, position);
        change.findViewById(R.id.confirm).performClick();

        // After the confirm, the preference names the chosen folder, the book's folder tree is
        // found under it, and the screen is finishing.
        assertEquals(target.getAbsolutePath(), PrefsUtil.getString(app, "DownloadPath", "path", ""));
        assertTrue(new File(target, "5101/10101").isDirectory());
        assertTrue(change.isFinishing());
    }

    @Test
    public void withNoPathSavedTheParentButtonSaysThereIsNoParent() {
        // Overwrites the saved path from setup with an empty one; that empty path is what leads to
        // the no-parent toast.
        PrefsUtil.putString(app, "DownloadPath", "path", "");
        ChangePathActivity change = Robolectric.buildActivity(ChangePathActivity.class).setup().get();

        change.findViewById(R.id.returnto).performClick();

        assertEquals(change.getString(R.string.changepath_notpath), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVolumeKeyIsLeftToTheSystem() {
        ChangePathActivity change = Robolectric.buildActivity(ChangePathActivity.class).setup().get();

        // Returning false leaves the key unconsumed so the system handles it, and the screen must
        // stay open.
        assertFalse(change.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(change.isFinishing());
    }

    @Test
    public void downloadsThatCannotBeMovedKeepTheFolderAndSaySo() {
        // the chosen folder already holds another copy of the book, so the book's folder cannot move there
        new File(target, "5101/10102").mkdirs();
        Intent intent = new Intent(app, ChangePathActivity.class).putExtra("haveDown", true);
        ChangePathActivity change = Robolectric.buildActivity(ChangePathActivity.class, intent).setup().get();

        // Opens the target folder directly instead of tapping its list entry.
        change.changeDirectory(target.getAbsolutePath());
        change.findViewById(R.id.confirm).performClick();

        // A failed move keeps the preference on the old folder and the book's files where they
        // were, and shows the changepath_fail toast.
        assertEquals(downloads.getAbsolutePath(), PrefsUtil.getString(app, "DownloadPath", "path", ""));
        assertTrue(new File(downloads, "5101/10101").isDirectory());
        assertEquals(change.getString(R.string.changepath_fail), ShadowToast.getTextOfLatestToast());
    }
}
