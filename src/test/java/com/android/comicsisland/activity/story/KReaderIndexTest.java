/*
 * Opens KReaderIndexActivity with a book id and checks what it does with the chapters and book
 * info it loads after setup. It lists the chapters in a RecyclerView and hands a tapped one back
 * as the activity result. It updates the pay model of a collected copy in the story database. It
 * shows the no-network toast when book 299's info cannot be had. Each test polls with the
 * inherited waitUntil before asserting, because loading ends after setup returns.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StoryCollectDbOperator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class KReaderIndexTest extends ShopServerTestBase {

    @Test
    public void theIndexListsTheChaptersAndATappedOneIsHandedBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KReaderIndexActivity.class).putExtra("bid", "201");
        KReaderIndexActivity activity = Robolectric.buildActivity(KReaderIndexActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.support_recyclerview);
        // the loading row, then the novel's three chapters
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);

        // Row 0 is the loading row, so child 2 is the second chapter, and the result must carry
        // the part with oid 2.
        list.getChildAt(2).performClick();
        // Idling the main looper runs any work the click posted before the result code and intent
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        StoryPartBean part = shadowOf(activity).getResultIntent().getParcelableExtra(KReaderIndexActivity.partBeanKey);
        assertEquals(2, part.getOid());
    }

    @Test
    public void aCollectedNovelThatGainedChaptersTakesTheNovelsPayModel() throws Exception {
        DatabaseHelper db = GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getDbo();
        StoryBean saved = new StoryBean();
        saved.bid = "201";
        // The saved copy starts with ibvo 2 and CHARGE_BOOK. Once the index has loaded its three
        // chapters, the stored uat must read CHARGE_CHAPTER.
        saved.ibvo = 2;
        saved.uat = StoryBean.CHARGE_BOOK;
        // Deleting first clears any row an earlier test left for book 201, so the read below sees
        // only this saved copy.
        StoryCollectDbOperator.deleteCollectData(db, "201");
        StoryCollectDbOperator.insertStoryCollect(db, saved);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KReaderIndexActivity.class).putExtra("bid", "201");
        KReaderIndexActivity activity = Robolectric.buildActivity(KReaderIndexActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.support_recyclerview);
        // The collect row is read only after the chapter list has loaded, so whatever update the
        // load triggers has had its chance to run.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        assertEquals(StoryBean.CHARGE_CHAPTER, StoryCollectDbOperator.getStoryCollect(db, "201").uat);
    }

    @Test
    public void aBookWhoseInfoCannotBeHadSaysSo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KReaderIndexActivity.class).putExtra("bid", "299");
        KReaderIndexActivity activity = Robolectric.buildActivity(KReaderIndexActivity.class, intent).setup().get();
        // The toast arrives asynchronously, so the test waits for any toast and then compares its
        // text with the no-network string.
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.net_not_connect), ShadowToast.getTextOfLatestToast());
    }
}
