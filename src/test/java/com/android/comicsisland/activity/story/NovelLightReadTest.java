/*
 * Opens the reader for the first part of light novel 201 and checks the paragraphs it lists and
 * how it handles keys. openFirstPart sets a download path preference first, then starts the reader
 * with the book, chapter and part ids. One test reads the paragraph list, and the other sends
 * volume and back key presses and watches for the collection dialog.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.android.comicsisland.activity.NovelReadDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.bean.NovelContentBean;
import com.android.comicsisland.view.CollectionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NovelLightReadTest extends ShopServerTestBase {

    @Test
    public void readingAPartShowsItsParagraphs() throws Exception {
        NovelReadDetailActivity activity = openFirstPart();
        final ListView list = (ListView) activity.findViewById(R.id.lightnovel_listview);
        // Two rows are the paragraphs the stub data gives part 20101; row 0 holds the part's first
        // line.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        assertEquals("长夜书 第1章。", ((NovelContentBean) list.getAdapter().getItem(0)).text);
    }

    @Test
    public void aVolumeKeyKeepsReadingAndBackAsksBeforeLeaving() throws Exception {
        NovelReadDetailActivity activity = openFirstPart();

        // Each key is sent as a down and an up event, as a real press would be.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A volume key turns reading on and must not bring up the dialog that leaving the book
        // shows.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CollectionDialog);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // Back shows the collection dialog instead of closing, so the activity is still not
        // finishing after it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CollectionDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    private static NovelReadDetailActivity openFirstPart() {
        Context app = RuntimeEnvironment.getApplication();
        // The reader reads this path from the "DownloadPath" preferences; commit() writes it at
        // once, so it is in place before the activity is created.
        app.getSharedPreferences("DownloadPath", Context.MODE_PRIVATE).edit()
                .putString("path", app.getFilesDir().getAbsolutePath()).commit();
        Intent intent = new Intent(app, NovelReadDetailActivity.class);
        intent.putExtra("MID", "201");
        intent.putExtra("CID", "20101");
        // CID and PID carry the same id here, naming the chapter and the first part in it.
        intent.putExtra("PID", "20101");
        intent.putExtra("bookname", "长夜书");
        return Robolectric.buildActivity(NovelReadDetailActivity.class, intent).setup().get();
    }
}
