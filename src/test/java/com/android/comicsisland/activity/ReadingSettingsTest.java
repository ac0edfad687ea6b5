/*
 * Checks the portrait comic reader's menu settings and its battery readout. Each case starts the
 * reader on the same part through readerIntent and waits until the part's three pages are in
 * pageList before acting. Brightness, orientation and left-hand settings are checked on the
 * activity and in the "com.android.comicsisland" shared preferences, where a later reader can read
 * them back. The landscape case takes the intent the portrait reader started and builds the
 * landscape reader from it, so the two activities are checked as one path.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadingSettingsTest extends CoreServerTest {

    /**
     * Resetting the reader test database before each case means every case starts from the same
     * stored state, whatever an earlier case wrote.
     */
    @Before
    public void freshDatabase() {
        BookDetailActivityTest.ReaderTestDb.reset();
    }

    /**
     * Both readers take the same "readinfo" bundle, which is why the target class is a parameter.
     * Ids and numbers go in as strings and pagerPosition as an int of 0, so the reader opens at
     * the first page of part 10101.
     */
    static Intent readerIntent(Class<?> reader) {
        Bundle info = new Bundle();
        info.putString("bigbookid", "101");
        info.putString("bookid", "5101");
        info.putString("partid", "10101");
        info.putString("partnumber", "1");
        info.putString("partnum", "第1话");
        info.putString("bookname", "海岛冒险");
        info.putString("partversion", "1");
        info.putInt("pagerPosition", 0);
        return new Intent(RuntimeEnvironment.getApplication(), reader).putExtra("readinfo", info);
    }

    @Test
    public void theBrightnessChosenInTheMenuIsAppliedAndKeptForTheNextReader() throws Exception {
        final ComicPortraitViewActivity reader = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                readerIntent(ComicPortraitViewActivity.class)).setup().get();
        // Menu actions are taken only after the three pages have loaded, so they work on a filled
        // page list.
        assertTrue(waitFor(() -> reader.pageList.size() == 3));
        // changPopState is called before menuView is used, and the menu's buttons are clicked
        // right after it.
        reader.changPopState(null);
        reader.menuView.findViewById(R.id.lightlayout).performClick();
        SeekBar seekBar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seekbar);
        seekBar.setProgress(128);
        // The listener is invoked directly with fromUser true, as a drag by the user would report
        // it, so the brightness code runs at once.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 128, true);

        // Progress 128 becomes window brightness 128 / 255 ≈ 0.502, and the preference stores it
        // as the string "128" under lightprogress.
        assertEquals(128 / 255.0f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("128", RuntimeEnvironment.getApplication().getSharedPreferences("com.android.comicsisland",
                Context.MODE_PRIVATE).getString("lightprogress", ""));
        // A second reader built afterwards starts at the same brightness, so the stored progress
        // is read back on start-up.
        ComicPortraitViewActivity next = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                readerIntent(ComicPortraitViewActivity.class)).setup().get();
        assertEquals(128 / 255.0f, next.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void theLandscapeModeOpensTheLandscapeReaderOnTheSamePart() throws Exception {
        final ComicPortraitViewActivity reader = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                readerIntent(ComicPortraitViewActivity.class)).setup().get();
        assertTrue(waitFor(() -> reader.pageList.size() == 3));
        reader.changPopState(null);
        reader.menuView.findViewById(R.id.landscapelayout).performClick();

        // The intent the menu click started is later used to build the landscape reader, which
        // must load the same three pages and show progress "1/3".
        Intent landscape = shadowOf(reader).getNextStartedActivity();
        assertEquals(ComicLandscapeViewActivity.class.getName(), landscape.getComponent().getClassName());
        assertEquals("landscape", RuntimeEnvironment.getApplication().getSharedPreferences("com.android.comicsisland",
                Context.MODE_PRIVATE).getString("orientation", ""));
        final ComicLandscapeViewActivity landscapeReader = Robolectric.buildActivity(ComicLandscapeViewActivity.class,
                landscape).setup().get();
        assertTrue(waitFor(() -> landscapeReader.pages.size() == 3));
        assertEquals("1/3", ((TextView) landscapeReader.findViewById(R.id.textprogress)).getText().toString());
    }

    @Test
    public void theLeftHandModeTurnsThePagesTheOtherWayAndIsKept() throws Exception {
        final ComicPortraitViewActivity reader = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                readerIntent(ComicPortraitViewActivity.class)).setup().get();
        assertTrue(waitFor(() -> reader.pageList.size() == 3));
        reader.changPopState(null);
        reader.menuView.findViewById(R.id.left_model).performClick();

        // Left-hand mode reverses the three pages, so page3 comes first and item 2 now holds what
        // was the first page; the reader stays on the page it showed.
        assertTrue(reader.pageList.get(0).imgurl.endsWith("page3.png"));
        assertEquals(2, reader.viewPager.getCurrentItem());
        assertEquals("left", RuntimeEnvironment.getApplication().getSharedPreferences("com.android.comicsisland",
                Context.MODE_PRIVATE).getString("lhhabit", ""));
    }

    @Test
    public void theBatteryLevelIsStillShownAfterTheReaderWasPaused() throws Exception {
        ActivityController<ComicPortraitViewActivity> controller = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                readerIntent(ComicPortraitViewActivity.class)).setup();
        final ComicPortraitViewActivity reader = controller.get();
        assertTrue(waitFor(() -> reader.pageList.size() == 3));
        // Pausing and resuming before the broadcast checks that the battery display still updates
        // once the reader is back in front.
        controller.pause().resume();

        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90, shown after the read_battery label
        // as "90%". The idle call delivers the broadcast on the main looper before the text is
        // read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reader.getString(R.string.read_battery) + "90%",
                ((TextView) reader.findViewById(R.id.systeminfo5)).getText().toString());
    }
}
