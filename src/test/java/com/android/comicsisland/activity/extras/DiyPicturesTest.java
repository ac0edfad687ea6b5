/*
 * Tests three steps that bring a picture into the DIY editor: the upload button's chooser,
 * checking local photos, and clipping a picture to a ratio. In the photo test the class registers
 * itself on the default EventBus, so onEvent stores the list of paths PhotoActivity posts when it
 * completes. The @After hook unregisters it so that a registration cannot carry into a later test.
 * writePicture creates a solid-colour JPEG of a chosen size at the path the clipper is expected to
 * read and overwrite.
 */
package com.android.comicsisland.activity.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.android.comicsisland.activity.ClipPhoteActivity;
import com.android.comicsisland.activity.ComicDIYHomeActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.PhotoActivity;
import com.android.comicsisland.activity.PhotoUploaderDialog;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.logic.FileTraversal;
import com.android.comicsisland.widget.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Getting a picture into the DIY editor: the upload choice, picking local photos, clipping to a ratio. */
@RunWith(RobolectricTestRunner.class)
public class DiyPicturesTest extends CoreServerTest {

    /**
     * Holds the last List<String> delivered by EventBus; it stays null unless such an event
     * arrives while this test object is registered.
     */
    private List<String> picked;

    /**
     * EventBus delivers events to onEvent by parameter type, so this receives any posted List,
     * including the checked paths PhotoActivity hands back.
     */
    public void onEvent(List<String> paths) {
        picked = paths;
    }

    @After
    public void unregister() {
        // Runs after each test so that a subscription made in one test does not keep receiving
        // events in the next.
        EventBus.getDefault().unregister(this);
    }

    private static File writePicture(File file, int width, int height) throws Exception {
        // Creates the parent folders first so that opening the output stream under a fresh
        // external-storage path does not fail.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the dimensions matter to the clip test; a plain fill keeps the encoded file small.
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 90 JPEG. The file must be fully written before the activity that reads it is
        // built.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void theDiyHomeUploadOffersCameraOrGalleryForTheEditor() {
        ComicDIYHomeActivity home = Robolectric.buildActivity(ComicDIYHomeActivity.class).setup().get();
        // The upload button starts PhotoUploaderDialog instead of opening the camera or gallery
        // itself.
        home.findViewById(R.id.btnUpload).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoUploaderDialog.class.getName(), opened.getComponent().getClassName());
        // The caller names itself in the "from" extra, here the simple class name.
        assertEquals("ComicDIYHomeActivity", opened.getStringExtra("from"));
    }

    @Test
    public void checkedPhotosAreCountedAndHandedBack() throws Exception {
        EventBus.getDefault().register(this);
        // FileTraversal carries a folder's photo paths; the list is filled directly and passed
        // whole as the "data" extra.
        FileTraversal folder = new FileTraversal();
        folder.filePaths.add("/sdcard/DCIM/a.jpg");
        folder.filePaths.add("/sdcard/DCIM/b.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("data", folder);
        // visible() attaches the window so the grid lays out and creates its cell views. Without
        // it, getChildAt(1) would have no child to return.
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().visible().get();
        GridView grid = (GridView) photos.findViewById(R.id.gridView);
        // Checks only the second photo, b.jpg, so the counter is expected to read the
        // check_photo_count format filled with 1.
        grid.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertEquals(String.format(photos.getString(R.string.check_photo_count), 1),
                ((TextView) photos.findViewById(R.id.count)).getText().toString());

        // picked is read right after this click, so the test expects the checked paths to be
        // posted on the same thread before performClick returns, and the activity to finish.
        photos.findViewById(R.id.complete).performClick();
        assertEquals(1, picked.size());
        assertEquals("/sdcard/DCIM/b.jpg", picked.get(0));
        assertTrue(photos.isFinishing());
    }

    @Test
    public void clippingKeepsTheChosenRatioAndReturnsIt() throws Exception {
        // A 300×300 picture at the external-storage root named temp.jpg. ClipPhoteActivity is
        // built with no extras, and the same file is decoded again after clipping.
        File temp = writePicture(new File(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg"), 300, 300);
        ClipPhoteActivity clip = Robolectric.buildActivity(ClipPhoteActivity.class).setup().visible().get();
        ((HorizontalListView) clip.findViewById(R.id.horizontalScrollListView1)).performItemClick(null, 1, 1);
        clip.findViewById(R.id.next).performClick();

        // The chosen ratio comes back as a result on the activity, not as a started intent.
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The ratio extra must match 16/9 within 0.001.
        assertEquals(16 / 9f, shadowOf(clip).getResultIntent().getFloatExtra("ratio", 0), 0.001f);
        Bitmap clipped = BitmapFactory.decodeFile(temp.getPath());
        // The rewritten file's height over width is compared with a wider tolerance for
        // whole-pixel sizes. For example, a crop 168 px wide and 300 px tall gives 1.786, which is
        // within 0.05 of 1.778.
        assertEquals(16 / 9f, clipped.getHeight() / (float) clipped.getWidth(), 0.05f);
    }
}
