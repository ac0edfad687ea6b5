/*
 * Exercises local reading of comics stored as archives or folders. Each test writes two small
 * picture files, packs them into a plain or password-protected zip or copies in a rar resource,
 * opens the item from LocalReadActivity or the storage browser, and expects CartoonReaderActivity
 * to start with both pages. The shared assertPagesOpen helper checks that page list, and the
 * folder test also checks the LOCALREAD row the browser writes.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.activity.cartoon.CartoonReaderActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.FileBean;
import com.android.comicsisland.view.InputPasswordDialog;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Zip and rar comics opened from local reading are extracted and their pictures shown. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveReadingTest extends CoreServerTest {

    /**
     * Archives are written here; open() then looks for them among LocalReadActivity's rows.
     */
    private File localDir;
    /**
     * Picture files in creation order, 01.png then 02.png; the zip helper packs them and the page
     * assertions expect that order.
     */
    private ArrayList<File> pictures = new ArrayList<File>();

    @Before
    public void twoPicturesAndAFreshDatabase() throws Exception {
        // Each test gets a fresh application, so the shared database is reopened against it before
        // anything is written.
        BookDetailActivityTest.ReaderTestDb.reset();
        localDir = new File(Environment.getExternalStorageDirectory(), "manhuadao/local");
        File source = new File(Environment.getExternalStorageDirectory(), "pictures");
        source.mkdirs();
        localDir.mkdirs();
        for (String name : new String[] { "01.png", "02.png" }) {
            File picture = new File(source, name);
            FileOutputStream out = new FileOutputStream(picture);
            // Only a few header bytes are written: the tests check page names and that an
            // extracted file exists, never that it decodes.
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
            out.close();
            pictures.add(picture);
        }
    }

    @Test
    public void aZipOfTwoPicturesOpensFromLocalReading() throws Exception {
        zip(new File(localDir, "comic.zip"), null);
        assertPagesOpen(open(new File(localDir, "comic.zip")));
    }

    @Test
    public void anEncryptedZipOpensWithThePasswordTyped() throws Exception {
        zip(new File(localDir, "locked.zip"), "1234");
        LocalReadActivity local = open(new File(localDir, "locked.zip"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InputPasswordDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input)).setText("1234");
        // After the password dialog, the compress button confirms the typed password; extraction
        // with "1234" must then yield both pages.
        dialog.findViewById(R.id.compress).performClick();
        assertPagesOpen(local);
    }

    @Test
    public void aRarOfTwoPicturesOpensFromItsFolder() throws Exception {
        File folder = new File(localDir, "imports");
        folder.mkdirs();
        InputStream rar = getClass().getResourceAsStream("two-pictures.rar");
        Files.copy(rar, new File(folder, "two-pictures.rar").toPath());
        rar.close();
        LocalReadActivity local = open(folder);
        // Opening a folder starts FileDetailActivity rather than the reader; the test builds that
        // screen from the recorded intent and taps its first row, the rar.
        FileDetailActivity files = Robolectric.buildActivity(FileDetailActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        ((ListView) files.findViewById(R.id.listView)).getChildAt(0).performClick();
        assertPagesOpen(files);
    }

    @Test
    public void aFolderChosenInTheStorageBrowserIsAddedToLocalReading() {
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class).setup().get();
        local.findViewById(R.id.addComic).performClick();
        DirectoryActivity browser = Robolectric.buildActivity(DirectoryActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        ListView files = (ListView) browser.findViewById(R.id.listView);
        // The browser's first row is the storage root; after tapping it, the pictures folder is
        // found by its index in the adapter's list rather than a fixed position.
        assertEquals(Environment.getExternalStorageDirectory(), files.getAdapter().getItem(0));
        files.getAdapter().getView(0, null, files).performClick();
        File folder = pictures.get(0).getParentFile();
        files.getAdapter().getView(((BaseListAdapter<?>) files.getAdapter()).getList().indexOf(folder), null, files)
                .performClick();
        // Inside the pictures folder row 0 is 01.png, showing the browser moved into the tapped
        // folder.
        assertEquals(pictures.get(0), files.getAdapter().getItem(0));

        browser.findViewById(R.id.btnRight_tv).performClick();
        // Adding the folder needs confirmation in a dialog; after its sure button the browser
        // finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(browser.isFinishing());
        assertEquals("pictures", BookDetailActivityTest.ReaderTestDb.single(
                "select FILENAME from LOCALREAD where FILEPATH = ?", folder.getAbsolutePath()));
        ListView comics = (ListView) local.findViewById(R.id.listView);
        // The local reading screen was created before the folder was added, yet its last row must
        // now be that folder.
        assertEquals(folder, ((FileBean) comics.getAdapter().getItem(comics.getAdapter().getCount() - 1)).file);
    }

    @Test
    public void aPictureTappedInTheStorageBrowserOpensThePictures() throws Exception {
        DirectoryActivity browser = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
        // The browser starts inside the pictures folder through openFile, so row 0 is tapped as a
        // picture.
        browser.openFile(pictures.get(0).getParentFile(), 0);
        ListView files = (ListView) browser.findViewById(R.id.listView);
        files.getAdapter().getView(0, null, files).performClick();
        assertPagesOpen(browser);
    }

    /**
     * Packs the two pictures into target; a null password gives an unencrypted zip, otherwise
     * standard zip encryption with that password.
     */
    private void zip(File target, String password) throws Exception {
        ZipParameters parameters = new ZipParameters();
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        new ZipFile(target).addFiles(pictures, parameters);
    }

    /**
     * Builds the local reading screen and clicks every row whose file equals the given one; with
     * no match nothing is clicked and the later page assertion fails.
     */
    private LocalReadActivity open(File file) {
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class).setup().get();
        ListView list = (ListView) local.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (file.equals(((FileBean) list.getAdapter().getItem(i)).file)) {
                list.performItemClick(null, i, i);
            }
        }
        return local;
    }

    private void assertPagesOpen(android.app.Activity screen) throws Exception {
        // One-element array so the lambda, which may only capture effectively final locals, can
        // hand back the intent it found.
        final Intent[] read = new Intent[1];
        assertTrue(waitFor(() -> (read[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(CartoonReaderActivity.class.getName(), read[0].getComponent().getClassName());
        ArrayList<String> pages = read[0].getStringArrayListExtra("mainHeadPicList");
        assertEquals(2, pages.size());
        // Pages arrive as file URLs; stripping the prefix and finding a real file proves the
        // archive was extracted to disk, not just listed.
        assertTrue(pages.get(0).endsWith("/01.png") && new File(pages.get(0).substring("file://".length())).isFile());
        assertTrue(pages.get(1).endsWith("/02.png"));
    }
}
