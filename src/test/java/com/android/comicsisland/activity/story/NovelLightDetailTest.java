/*
 * Drives the light-novel detail and chapter screens of novel 201 against the stub shop server and
 * checks what they show and store. The detail screen loads its title, and its read button starts
 * the chapter-list screen, which the tests then build from that started intent. openChapters holds
 * this shared path so the history test can start from a loaded list of three chapters.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.NovelDetailActivity;
import com.android.comicsisland.activity.NovelSourcePartActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NovelLightDetailTest extends ShopServerTestBase {

    @Test
    public void theDetailOfALightNovelShowsItsNameAndAuthor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelDetailActivity.class);
        intent.putExtra("lightbookId", "201");
        // setup() runs the activity through create, start and resume, so the detail request is
        // already sent when the title view is looked up.
        NovelDetailActivity activity = Robolectric.buildActivity(NovelDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.title2);
        // The title starts empty and is filled only when the server reply arrives, so a non-empty
        // title marks the end of loading.
        waitUntil(() -> title.getText().length() > 0);

        assertEquals("长夜书", title.getText().toString());
    }

    @Test
    public void startReadingALightNovelListsItsChapters() throws Exception {
        openChapters();
    }

    /** Opens light novel 201 and starts reading; returns the chapter list once its 3 chapters show. */
    private NovelSourcePartActivity openChapters() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelDetailActivity.class);
        intent.putExtra("lightbookId", "201");
        NovelDetailActivity detail = Robolectric.buildActivity(NovelDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) detail.findViewById(R.id.title2);
        waitUntil(() -> title.getText().length() > 0);
        detail.findViewById(R.id.btn_readbook2).performClick();

        // Robolectric records a started activity without launching it, so the intent is taken here
        // and the next screen is built by hand from it.
        Intent chapters = shadowOf(detail).getNextStartedActivity();
        assertEquals(NovelSourcePartActivity.class.getName(), chapters.getComponent().getClassName());
        NovelSourcePartActivity activity = Robolectric.buildActivity(NovelSourcePartActivity.class, chapters).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mListView);
        // A count of exactly 3 is the number of chapters the stub data gives novel 201; a
        // different count keeps the wait going.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void readingTwoPartsKeepsOneHistoryRowForTheNovel() throws Exception {
        NovelSourcePartActivity activity = openChapters();
        ListView list = (ListView) activity.findViewById(R.id.mListView);
        // getView with a null convertView inflates a fresh row for chapter 0, whose grid lists
        // that chapter's parts.
        GridView parts = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.mGridView);
        // Clicking position 0 with a null view opens the first part of the first chapter; the
        // second click does the same for the second chapter.
        parts.performItemClick(null, 0, 0);
        parts = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.mGridView);
        parts.performItemClick(null, 0, 0);

        // Both reads belong to novel 201, so exactly one history row is expected for MID 201
        // rather than one per part read.
        Cursor history = DatabaseHelper.getInstance(activity).rawQuery("select * from NOVEL_HISTORY where MID = ?", new String[] {"201"});
        assertEquals(1, history.getCount());
        history.close();
    }
}
