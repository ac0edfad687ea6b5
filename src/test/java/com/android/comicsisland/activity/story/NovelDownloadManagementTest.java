/*
 * Exercises the novel download management and edit screens on novel 201 after the base class has
 * queued its three chapters. The tests cover opening the management screen from the chooser's
 * button, deleting every chapter from the edit screen, keeping the finished tab's filter across a
 * trip to the edit screen, and pausing and then resuming a waiting chapter. Screens send intents
 * to DownloadService, and the tests run them by hand with runService. Progress is read from the
 * STATES column of NOVEL_INFO through state and from the files given by partFile.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.comicsisland.activity.NovelDownloadManagementActivity;
import com.android.comicsisland.activity.NovelDownloadManagementEditActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NovelDownloadManagementTest extends NovelDownloadTestBase {

    @Test
    public void theDownloadScreensManagementButtonOpensTheNovelsDownloads() throws Exception {
        // The chapters are only queued, not run, so all three are listed without any download
        // having taken place.
        queueAllChapters();
        chooser.findViewById(R.id.btn_downmang).performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        // The intent the chooser started builds the new activity, so its extras alone decide which
        // novel and title the screen shows.
        NovelDownloadManagementActivity activity = Robolectric.buildActivity(NovelDownloadManagementActivity.class, started).setup().get();
        assertEquals(3, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
        assertTrue(((TextView) activity.findViewById(R.id.title)).getText().toString().endsWith("长夜书"));
    }

    @Test
    public void checkedChaptersAreDeletedFromTheDownloads() throws Exception {
        runService(queueAllChapters());
        // Waits until each part reaches the state it ends in after the service's run, so the table
        // is complete before any screen reads it.
        waitUntil(() -> "7".equals(state("20101")) && "7".equals(state("20102")) && "4".equals(state("20103")));

        Intent edit = new Intent(app, NovelDownloadManagementEditActivity.class).putExtra("MID", "201");
        NovelDownloadManagementEditActivity activity = Robolectric.buildActivity(NovelDownloadManagementEditActivity.class, edit).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        // Select-all and then delete open a confirmation dialog. Only its sure button sends the
        // delete to the service, which is run next so that rows and files are removed.
        activity.selectAllBox.performClick();
        activity.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sure).performClick();
        runService(shadowOf(app).getNextStartedService());

        // The same adapter is checked afterwards, so the screen must empty its list in place once
        // the service has run.
        assertEquals(0, list.getAdapter().getCount());
        Cursor left = DatabaseHelper.getInstance(activity).rawQuery("select CID from NOVEL_INFO where MID = ?", new String[] {"201"});
        assertEquals(0, left.getCount());
        left.close();
        assertFalse(partFile("20101").exists());
    }

    @Test
    public void theFinishedTabStillListsOnlyFinishedChaptersAfterTheEditScreen() throws Exception {
        runService(queueAllChapters());
        waitUntil(() -> "7".equals(state("20101")) && "7".equals(state("20102")) && "4".equals(state("20103")));

        Intent screen = new Intent(app, NovelDownloadManagementActivity.class).putExtra("MID", "201");
        ActivityController<NovelDownloadManagementActivity> controller = Robolectric.buildActivity(NovelDownloadManagementActivity.class, screen).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView1);
        ((RadioButton) controller.get().findViewById(R.id.down_finish)).setChecked(true);
        assertEquals(2, list.getAdapter().getCount());
        controller.get().findViewById(R.id.edit_download).performClick();
        assertEquals(NovelDownloadManagementEditActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Walking the lifecycle from pause to resume mimics leaving for the edit screen and coming
        // back. The finished tab must still be checked and its filter must still give two rows.
        controller.pause().stop().restart().start().resume();

        assertTrue(((RadioButton) controller.get().findViewById(R.id.down_finish)).isChecked());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aWaitingChapterIsPausedFromTheDownloadsScreenAndResumed() throws Exception {
        // The chapters are queued but not run, so the first part is still waiting when its state
        // button is tapped.
        queueAllChapters();

        Intent screen = new Intent(app, NovelDownloadManagementActivity.class).putExtra("MID", "201");
        NovelDownloadManagementActivity activity = Robolectric.buildActivity(NovelDownloadManagementActivity.class, screen).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        list.getChildAt(0).findViewById(R.id.download_state).performClick();
        // The tap sends type 3 with the novel id, and running it stores state 3 for part 20101.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(3, sent.getIntExtra("type", -1));
        assertEquals("201", sent.getStringExtra("MID"));
        runService(sent);

        assertEquals("3", state("20101"));
        // A fresh screen reads the stored state, which shows that the pause was saved and not just
        // drawn on the old screen.
        NovelDownloadManagementActivity reopened = Robolectric.buildActivity(NovelDownloadManagementActivity.class, screen).setup().get();
        ListView shown = (ListView) reopened.findViewById(R.id.listView1);
        assertEquals("3", ((DownloadBean) shown.getAdapter().getItem(0)).getSTATUS());
        assertTrue(((TextView) shown.getChildAt(0).findViewById(R.id.progress)).getText().toString().endsWith("暂停"));

        // Clearing the started services makes the next lookup return the resume intent, not a
        // leftover one.
        shadowOf(app).clearStartedServices();
        shown.getChildAt(0).findViewById(R.id.download_state).performClick();
        runService(shadowOf(app).getNextStartedService());
        waitUntil(() -> "7".equals(state("20101")));
        assertTrue(partFile("20101").length() > 0);
        // After resuming, part 20101 reaches state 7 with a non-empty file, while part 20102
        // stands at state 1.
        assertEquals("1", state("20102"));
    }
}
