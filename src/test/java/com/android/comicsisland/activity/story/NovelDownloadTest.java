package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.android.comicsisland.activity.NovelDownInfoActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NovelDownloadTest extends ShopServerTestBase {

    @Test
    public void theChaptersChosenForDownloadAreQueued() throws Exception {
        Bundle info = new Bundle();
        info.putString("book_id", "201");
        info.putString("bigbook_name", "长夜书");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelDownInfoActivity.class).putExtra("partinfo", info);
        NovelDownInfoActivity activity = Robolectric.buildActivity(NovelDownInfoActivity.class, intent).setup().get();
        final ListView chapters = (ListView) activity.findViewById(R.id.mListView);
        waitUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);

        activity.findViewById(R.id.downall).performClick();
        activity.findViewById(R.id.downsure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor queued = DatabaseHelper.getInstance(activity).rawQuery("select CID from NOVEL_INFO where MID = ?", new String[] {"201"});
        assertEquals(3, queued.getCount());
        queued.close();
    }
}
