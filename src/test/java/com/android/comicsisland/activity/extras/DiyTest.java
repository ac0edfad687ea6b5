/*
 * Tests the DIY editor end to end. open() launches DiyActivity on a picture URI and makes it
 * visible. addStamp drives the stamp tool (the tool button, then a group, then the first stamp)
 * and returns the sticker that lands as the canvas's last child. Each result test then confirms
 * with diyokbtn, presses finish_btn and reads the result intent. A still stamp yields a non-empty
 * .jpg. An animated one yields a .gif whose frame count and width are decoded back with
 * GifDecoder. A back key press shows a dialog and keeps the activity open.
 */
package com.android.comicsisland.activity.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.DiyActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.gifview.GifDecoder;
import com.android.comicsisland.watermark.SingleTouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The DIY editor: a stamp baked into the picture saves a JPEG; an animated stamp exports a GIF. */
@RunWith(RobolectricTestRunner.class)
public class DiyTest extends CoreServerTest {

    private static DiyActivity open() throws Exception {
        // a picture from the app's resources: file and content URIs need java.io opened to Robolectric
        Uri picture = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/"
                + R.drawable.mmdxl01);
        // The picture goes in as the intent's data URI, which DiyActivity opens as the picture to
        // edit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class).setData(picture);
        // visible() attaches and lays out the views; the GIF test compares the decoded width with
        // the canvas width, which would still be 0 without a layout pass.
        ActivityController<DiyActivity> controller = Robolectric.buildActivity(DiyActivity.class, intent).setup().visible();
        return controller.get();
    }

    /** Opens the stamp tool, picks group's first stamp and returns the sticker put on the canvas. */
    private static SingleTouchView addStamp(DiyActivity diy, int group) {
        // The clicks follow the order a user would take: open the stamp tool, choose the group by
        // position, then take position 0 of that group's stamp grid.
        diy.findViewById(R.id.stamp).performClick();
        ((android.widget.AdapterView<?>) diy.findViewById(R.id.packagelistview)).performItemClick(null, group, group);
        GridView stamps = (GridView) diy.findViewById(R.id.stampgridView);
        stamps.performItemClick(null, 0, 0);
        FrameLayout canvas = (FrameLayout) diy.findViewById(R.id.canvas);
        // The newest sticker is expected on top, as the canvas's last child, and to be a
        // SingleTouchView.
        return (SingleTouchView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    @Test
    public void aStampIsBakedInAndTheResultIsSavedAsJpeg() throws Exception {
        DiyActivity diy = open();
        SingleTouchView sticker = addStamp(diy, 0);
        // Group 0 is expected to hold a still stamp.
        assertFalse(sticker.isGif());
        diy.findViewById(R.id.diyokbtn).performClick();
        FrameLayout canvas = (FrameLayout) diy.findViewById(R.id.canvas);
        // After confirming, the canvas is expected to hold exactly three children.
        assertEquals(3, canvas.getChildCount());

        diy.findViewById(R.id.finish_btn).performClick();
        // For a still picture, finishing happens during the click itself; the GIF test has to wait
        // instead.
        assertTrue(diy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(diy).getResultCode());
        Intent result = shadowOf(diy).getResultIntent();
        // The result is tagged with DiyActivity.SOURCE_DIY in the "from" extra, and the data URI's
        // path points at the saved file.
        assertEquals(DiyActivity.SOURCE_DIY, result.getStringExtra("from"));
        File saved = new File(result.getData().getPath());
        assertTrue(saved.getName().endsWith(".jpg"));
        // A non-zero length shows that the JPEG was actually written, not just named.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void anAnimatedStampMakesTheResultAnAnimatedGif() throws Exception {
        final DiyActivity diy = open();
        // Group 2 is expected to hold an animated stamp of two frames.
        SingleTouchView sticker = addStamp(diy, 2);
        assertTrue(sticker.isGif());
        assertEquals(2, sticker.getFrameCount());
        diy.findViewById(R.id.diyokbtn).performClick();

        diy.findViewById(R.id.finish_btn).performClick();
        // Building the GIF finishes the activity asynchronously, so the test waits before reading
        // the result intent.
        assertTrue(waitFor(() -> diy.isFinishing()));
        Intent result = shadowOf(diy).getResultIntent();
        File saved = new File(result.getData().getPath());
        assertTrue(saved.getName().endsWith(".gif"));
        GifDecoder decoder = new GifDecoder();
        // The saved file must decode without errors and keep the sticker's two frames.
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new FileInputStream(saved), 0));
        assertEquals(2, decoder.getFrameCount());
        // The GIF is expected to be rendered at the canvas's laid-out width.
        assertEquals(diy.findViewById(R.id.canvas).getWidth(), decoder.getWidth());
    }

    @Test
    public void backAsksBeforeLeavingWithoutSaving() throws Exception {
        DiyActivity diy = open();
        // onKeyDown is called directly with a back press. The activity must stay open and show a
        // dialog instead of discarding the edit.
        diy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(diy.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
