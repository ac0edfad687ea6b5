package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.android.comicsisland.activity.NovelDownInfoActivity;
import com.android.comicsisland.activity.NovelDownloadManagementActivity;
import com.android.comicsisland.activity.NovelDownloadManagementEditActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.download.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class NovelDownloadManagementTest extends ShopServerTestBase {

    @Test
    public void checkedChaptersAreDeletedFromTheDownloads() throws Exception {
        Bundle info = new Bundle();
        info.putString("book_id", "201");
        info.putString("bigbook_name", "长夜书");
        Intent queue = new Intent(RuntimeEnvironment.getApplication(), NovelDownInfoActivity.class).putExtra("partinfo", info);
        NovelDownInfoActivity chooser = Robolectric.buildActivity(NovelDownInfoActivity.class, queue).setup().get();
        final ListView chapters = (ListView) chooser.findViewById(R.id.mListView);
        waitUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        chooser.findViewById(R.id.downall).performClick();
        chooser.findViewById(R.id.downsure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NovelDownloadManagementEditActivity.class).putExtra("MID", "201");
        NovelDownloadManagementEditActivity activity = Robolectric.buildActivity(NovelDownloadManagementEditActivity.class, edit).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        activity.selectAllBox.performClick();
        activity.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sure).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, sent).create().startCommand(0, 1);

        assertEquals(0, list.getAdapter().getCount());
        Cursor left = DatabaseHelper.getInstance(activity).rawQuery("select CID from NOVEL_INFO where MID = ?", new String[] {"201"});
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void aWaitingChapterIsPausedFromTheDownloadsScreen() throws Exception {
        Bundle info = new Bundle();
        info.putString("book_id", "201");
        info.putString("bigbook_name", "长夜书");
        Intent queue = new Intent(RuntimeEnvironment.getApplication(), NovelDownInfoActivity.class).putExtra("partinfo", info);
        NovelDownInfoActivity chooser = Robolectric.buildActivity(NovelDownInfoActivity.class, queue).setup().get();
        final ListView chapters = (ListView) chooser.findViewById(R.id.mListView);
        waitUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        chooser.findViewById(R.id.downall).performClick();
        chooser.findViewById(R.id.downsure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        Intent screen = new Intent(RuntimeEnvironment.getApplication(), NovelDownloadManagementActivity.class).putExtra("MID", "201");
        NovelDownloadManagementActivity activity = Robolectric.buildActivity(NovelDownloadManagementActivity.class, screen).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        list.getChildAt(0).findViewById(R.id.download_state).performClick();

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(3, sent.getIntExtra("type", -1));
        assertEquals("201", sent.getStringExtra("MID"));
        assertEquals("3", ((DownloadBean) list.getAdapter().getItem(0)).getSTATUS());
    }
}
