/*
 * Opens the share screen in two ways, directly with the extras a comic page sends and from the
 * more screen's share button, and expects the share to be refused. In both, the refusal toast has
 * to be shown and the screen has to finish by the end of setup, since neither test waits.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a comic or the app to a platform through the share service stand-in, which refuses: the user is told and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class UmengShareActivityTest extends AccountServerTest {

    @Test
    public void tellsThatTheShareWasRefused() throws Exception {
        // These extras say the share comes from the portrait comic viewer, item 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UmengShareActivity.class)
                .putExtra("from", "ComicPortraitViewActivity").putExtra("index", 0);
        UmengShareActivity activity = Robolectric.buildActivity(UmengShareActivity.class, intent).setup().get();
        assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesTheAppFromTheMoreScreen() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.soft_share).performClick();
        // The intent the more screen started is replayed, so the share screen gets exactly the
        // extras the button sent.
        UmengShareActivity activity = Robolectric.buildActivity(UmengShareActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
