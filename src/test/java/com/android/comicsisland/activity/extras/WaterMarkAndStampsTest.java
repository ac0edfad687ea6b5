/*
 * Drives two screens end to end under Robolectric. On the watermark screen, clicking an item in
 * the horizontal strip puts a touchable view onto the canvas, and the merge button then opens
 * ViewPic and leaves a bitmap on the application. On the stamp download screen, the package list
 * fills in the background and is polled with the inherited waitFor. Tapping a package finishes the
 * screen and stores the package, and a fresh StampRepository then reads it back.
 */
package com.android.comicsisland.activity.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.StampDownloadActivity;
import com.android.comicsisland.activity.ViewPic;
import com.android.comicsisland.activity.WaterMarkPortraitActivity;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.stamp.StampPackage;
import com.android.comicsisland.stamp.StampRepository;
import com.android.comicsisland.watermark.SingleTouchView;
import com.android.comicsisland.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Marks laid over a picture and merged into it; stamp packages downloaded for the DIY editor. */
@RunWith(RobolectricTestRunner.class)
public class WaterMarkAndStampsTest extends CoreServerTest {

    @Test
    public void aMarkIsLaidOverThePictureAndMergedIntoIt() {
        WaterMarkPortraitActivity marks = Robolectric.buildActivity(WaterMarkPortraitActivity.class).setup().visible().get();
        FrameLayout canvas = (FrameLayout) marks.findViewById(R.id.canvas);
        ((HorizontalListView) marks.findViewById(R.id.horizontalScrollListView1)).performItemClick(null, 2, 2);
        // Four children, with a SingleTouchView at index 3, means the clicked item's view was
        // appended last, on top of whatever the canvas already held.
        assertEquals(4, canvas.getChildCount());
        assertTrue(canvas.getChildAt(3) instanceof SingleTouchView);

        // Merging is checked from two sides: the activity it starts and the bitmap it leaves on
        // BaseApplication.
        marks.findViewById(R.id.hebing_btn).performClick();
        Intent opened = shadowOf(marks).getNextStartedActivity();
        assertEquals(ViewPic.class.getName(), opened.getComponent().getClassName());
        assertNotNull(((BaseApplication) marks.getApplication()).getSharedBitmap());
    }

    @Test
    public void aDownloadedStampPackageIsStoredForTheEditor() throws Exception {
        final StampDownloadActivity download = Robolectric.buildActivity(StampDownloadActivity.class).setup().get();
        // The list has no id of its own, so it is reached as the first child of the window's
        // content frame; wrapping it in another view would break this lookup.
        final ListView packages = (ListView) ((FrameLayout) download.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(waitFor(() -> packages.getAdapter().getCount() == 1));
        assertEquals("星海贴纸", packages.getAdapter().getItem(0));

        packages.performItemClick(null, 0, 0);
        // The click finishes the screen only after some background work, so finishing is polled.
        // The result code and the repository are read only once it has happened.
        assertTrue(waitFor(() -> download.isFinishing()));
        assertEquals(1, shadowOf(download).getResultCode());
        StampPackage[] stored = new StampRepository(RuntimeEnvironment.getApplication()).loadPackages();
        assertEquals(1, stored.length);
        assertEquals("星海贴纸", stored[0].title);
        assertTrue(stored[0].path.endsWith("stamp1.png"));
    }
}
