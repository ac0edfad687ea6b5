/*
 * Runs the full download of novel 201's three queued chapters through DownloadService. It checks
 * the result on disk, in the STATES column of NOVEL_INFO and on the management screen's finished
 * and in-progress tabs.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.android.comicsisland.activity.NovelDownloadManagementActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NovelDownloadTest extends NovelDownloadTestBase {

    @Test
    public void theChaptersChosenForDownloadAreSavedForTheReaderAndListedAsDone() throws Exception {
        Intent sent = queueAllChapters();
        // Queuing all chapters must send the service type 17, and this test fixes that value.
        assertEquals(17, sent.getIntExtra("type", -1));
        runService(sent);
        // Parts 20101 and 20102 end in state 7 with their text saved; part 20103 ends in state 4.
        waitUntil(() -> "7".equals(state("20101")) && "7".equals(state("20102")) && "4".equals(state("20103")));

        // Each saved file must contain the text expected for its own chapter, so parts cannot be
        // swapped or left empty.
        assertTrue(CommonUtils.readFile(partFile("20101").getPath()).contains("长夜书 第1章。"));
        assertTrue(CommonUtils.readFile(partFile("20102").getPath()).contains("长夜书 第2章。"));
        Intent screen = new Intent(app, NovelDownloadManagementActivity.class).putExtra("MID", "201");
        NovelDownloadManagementActivity activity = Robolectric.buildActivity(NovelDownloadManagementActivity.class, screen).setup().get();
        // The finished tab lists only the two parts in state 7.
        activity.findViewById(R.id.down_finish).performClick();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("7", ((DownloadBean) list.getAdapter().getItem(0)).getSTATUS());
    }

    @Test
    public void aPaidChapterNotBoughtIsNotDownloaded() throws Exception {
        runService(queueAllChapters());
        waitUntil(() -> "4".equals(state("20103")) && "7".equals(state("20101")) && "7".equals(state("20102")));

        // The part left at state 4 has no file written for it.
        assertFalse(partFile("20103").exists());
        Intent screen = new Intent(app, NovelDownloadManagementActivity.class).putExtra("MID", "201");
        NovelDownloadManagementActivity activity = Robolectric.buildActivity(NovelDownloadManagementActivity.class, screen).setup().get();
        // The in-progress tab holds just the one part left at state 4.
        activity.findViewById(R.id.down_ing).performClick();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("4", ((DownloadBean) list.getAdapter().getItem(0)).getSTATUS());
    }
}
