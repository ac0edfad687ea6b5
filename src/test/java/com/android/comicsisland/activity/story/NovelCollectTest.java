package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertTrue;

import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.story.util.ChargeCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

public class NovelCollectTest extends ShopServerTestBase {

    @Test
    public void aCollectedNovelIsKeptHereAndPutOnTheUsersShelf() throws Exception {
        DatabaseHelper db = GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getDbo();
        StoryBean story = new StoryBean();
        story.bid = "202";
        story.bn = "城南旧事集";

        ChargeCenter.collectStoryBook(RuntimeEnvironment.getApplication(), db, story, "10001");

        assertTrue(StoryCollectDbOperator.hasCollect(db, "202"));
        waitUntil(() -> Data.get().marked("novel_shelf", "10001:202"));
    }
}
