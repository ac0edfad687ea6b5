/*
 * Covers paid chapters and the auto-buy choice for a logged-in user. logIn and logOut set and
 * clear the static user id around each test, since that id is shared by every test in the run. One
 * test opens the reader at a paid chapter and checks that the pay sheet opens while no content is
 * stored. The others write a book's auto-buy state to the story database, open a settings screen
 * and check what its first row's check box shows and writes back.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.android.comicsisland.activity.AutobuySettingActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class NovelPaidChapterTest extends ShopServerTestBase {

    @Before
    public void logIn() {
        AppConfig.userInfo.uid = "10001";
    }

    @After
    public void logOut() {
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void aPaidChapterOpensThePaySheetAndItsTextIsNotServedUnpaid() throws Exception {
        // Chapter 3 is the paid one in the stub data; opening there should start the pay sheet
        // rather than show text.
        KingReaderActivity reader = NovelReadingTest.openReader(3);
        // Idling the main looper for a second runs the delayed tasks that start the pay sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent pay = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(StoryPartPayActivity.class.getName(), pay.getComponent().getClassName());
        // Null means the chapter's text was never stored locally for this resource key.
        assertNull(StorageServiceImpl.queryResourceItemContent(
                "http://novel-api.example/api/Book/GetVolumeFileName?bid=201&oid=3", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theAutobuyChoiceOfABookIsKept() throws Exception {
        DatabaseHelper db = GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getDbo();
        // Book 203 is stored for user 10001 as not auto-bought, so the box starts unchecked.
        StoryBookDbOperator.updateAutoBuyState(db, false, "203", "雪国来信", "10001");

        StoryAutobuySettingActivity activity = Robolectric.buildActivity(StoryAutobuySettingActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
        // A RecyclerView creates its rows only during layout, so it is measured and laid out at
        // 480 by 800 before getChildAt(0) can return a row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.checkbox);
        assertFalse(box.isChecked());
        box.performClick();

        // The click must reach the database, not only the check box.
        assertTrue(StoryBookDbOperator.isAutoBuy(db, "203", "10001"));
    }

    @Test
    public void aToggledAutobuyChoiceStaysShownWhenItsRowIsBoundAgain() throws Exception {
        assertTrue(checkedAfterToggleAndRebind(StoryAutobuySettingActivity.class, false));
    }

    @Test
    public void aClearedAutobuyChoiceStaysShownWhenItsRowIsBoundAgain() throws Exception {
        // The screen in the activity package starts from true, so its box must read false after
        // one toggle.
        assertFalse(checkedAfterToggleAndRebind(AutobuySettingActivity.class, true));
    }

    /** Toggles the first row's auto-buy box on the screen, binds the rows again and reads the box. */
    private boolean checkedAfterToggleAndRebind(Class<? extends Activity> screen, boolean autoBuy) {
        DatabaseHelper db = GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getDbo();
        // The stored state is the starting value; one click should invert it.
        StoryBookDbOperator.updateAutoBuyState(db, autoBuy, "203", "雪国来信", "10001");

        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        // notifyDataSetChanged followed by a new layout binds the row again from the adapter's
        // data, so the returned state shows whether the adapter kept the toggle or reset the box
        // from the stored value.
        list.getAdapter().notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked();
    }
}
