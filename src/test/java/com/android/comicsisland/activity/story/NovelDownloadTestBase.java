package com.android.comicsisland.activity.story;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.android.comicsisland.activity.NovelDownInfoActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.download.DownloadService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The novel download tests: a fresh download manager and novel table, the download folder in the app's files, and
 * the user's way to queue a novel's chapters (its download screen: all chapters, confirm).
 */
public abstract class NovelDownloadTestBase extends ShopServerTestBase {

    protected Application app;
    protected File downloads;
    protected NovelDownInfoActivity chooser;

    @Before
    public void resetDownloads() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the manager and the database are process-wide singletons that an earlier test made with its application
        java.lang.reflect.Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseOperator database = DatabaseOperator.getInstance(app);
        if (database.isOpen()) {
            database.close();
        }
        database.setContext(app);
        database.open();
        database.clearTable("NOVEL_INFO");
        downloads = app.getFilesDir();
        app.getSharedPreferences("DownloadPath", Context.MODE_PRIVATE).edit().putString("path", downloads.getAbsolutePath()).commit();
    }

    /** Chooses all chapters of novel 201 on its download screen (kept in chooser) and confirms; gives the intent sent to the service. */
    protected Intent queueAllChapters() throws Exception {
        Bundle info = new Bundle();
        info.putString("book_id", "201");
        info.putString("bigbook_name", "长夜书");
        Intent queue = new Intent(app, NovelDownInfoActivity.class).putExtra("partinfo", info);
        chooser = Robolectric.buildActivity(NovelDownInfoActivity.class, queue).setup().get();
        final ListView chapters = (ListView) chooser.findViewById(R.id.mListView);
        waitUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        chooser.findViewById(R.id.downall).performClick();
        chooser.findViewById(R.id.downsure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        return sent;
    }

    /** Runs the service as Android would for an intent a screen sent. */
    protected static void runService(Intent sent) {
        Robolectric.buildService(DownloadService.class, sent).create().startCommand(0, 1);
    }

    /** The stored state of a part of novel 201 (its chapter and part ids are the same). */
    protected String state(String part) {
        Cursor cursor = DatabaseOperator.getInstance(app).rawQuery("select STATES from NOVEL_INFO where MID = ? and CID = ? and PID = ?",
                new String[] { "201", part, part });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Where a part of novel 201 is kept for the reader. */
    protected File partFile(String part) {
        return new File(downloads, "novel/201/" + part + "/" + part + "/" + part + ".txt");
    }
}
