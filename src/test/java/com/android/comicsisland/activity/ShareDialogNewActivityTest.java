/*
 * Opens the share panel with a title, content text and link, runs the main looper for 100 ms, then
 * taps one of its five platform entries. The last entry ends with the share_fail toast, a
 * cancelled result and the panel finishing. The first entry shows a toast asking for the WeChat
 * client to be installed.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.android.comicsisland.widget.HorizontalListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing from the share panel: the sharing service stand-in refuses, or the platform's client is missing. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogNewActivityTest extends AccountServerTest {

    private static ShareDialogNewActivity openPanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDialogNewActivity.class)
                .putExtra("shareTitle", "海岛奇遇").putExtra("shareContent", "一起来看")
                .putExtra("shareUrl", "https://app.example/download.html");
        ShareDialogNewActivity activity = Robolectric.buildActivity(ShareDialogNewActivity.class, intent).setup().get();
        // Running the main looper for 100 ms lets delayed work from start-up run before the cases
        // read the platform list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void tellsThatTheShareFailed() throws Exception {
        ShareDialogNewActivity activity = openPanel();
        HorizontalListView platforms = (HorizontalListView) activity.findViewById(R.id.share);
        ListAdapter adapter = platforms.getAdapter();
        assertEquals(5, adapter.getCount());
        // performItemClick passes a row built from the adapter, its position and its id to the
        // list's item listener, as a tap on the fifth entry would.
        platforms.performItemClick(adapter.getView(4, null, platforms), 4, adapter.getItemId(4));
        assertEquals(activity.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForWeChatBeforeSharingToIt() throws Exception {
        ShareDialogNewActivity activity = openPanel();
        HorizontalListView platforms = (HorizontalListView) activity.findViewById(R.id.share);
        ListAdapter adapter = platforms.getAdapter();
        // Position 0 is tapped and the panel only shows a toast.
        platforms.performItemClick(adapter.getView(0, null, platforms), 0, adapter.getItemId(0));
        assertEquals("请先安装微信客户端后再分享", ShadowToast.getTextOfLatestToast());
    }
}
