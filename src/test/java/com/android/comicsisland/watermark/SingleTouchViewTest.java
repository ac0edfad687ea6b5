/*
 * Checks that a SingleTouchView sticker, holding a 100 by 100 bitmap in a 320 by 320 view, still
 * takes a touch after a drag that ends left of the view's edge.
 */
package com.android.comicsisland.watermark;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleTouchViewTest {

    @Test
    public void aStickerDraggedPastTheLeftEdgeStaysWhereItWasDropped() {
        SingleTouchView sticker = new SingleTouchView(RuntimeEnvironment.getApplication());
        sticker.setImageBitamp(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Calling layout directly gives the parentless view its bounds, so the touch positions
        // below are in the view's own pixels.
        sticker.layout(0, 0, 320, 320);
        long t = SystemClock.uptimeMillis();
        // The test expects the first down at the view's centre to be taken, which puts the sticker
        // under that point before the drag.
        assertTrue(sticker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 160, 0)));
        // The move and the up both land at x = -10, outside the view, so the drop point lies past
        // the left edge.
        sticker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -10, 160, 0));
        sticker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -10, 160, 0));
        // its right half, still on the canvas, is where the next touch picks it up
        assertTrue(sticker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 160, 0)));
    }
}
