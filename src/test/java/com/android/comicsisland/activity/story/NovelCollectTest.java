/*
 * Covers collecting a novel in two ways. Calling ChargeCenter.collectStoryBook directly must write
 * the local collect row at once and later mark the user's shelf in the data held by
 * stubserver.Data. Tapping collect on StoryDetailActivity while its chapter list never arrives
 * must leave the button showing the uncollected label.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.story.service.StoryApiServiceImpl;
import com.android.comicsisland.story.service.StoryApiServiceProxy;
import com.android.comicsisland.story.util.ChargeCenter;
import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

public class NovelCollectTest extends ShopServerTestBase {

    @Test
    public void aCollectedNovelIsKeptHereAndPutOnTheUsersShelf() throws Exception {
        DatabaseHelper db = GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getDbo();
        StoryBean story = new StoryBean();
        story.bid = "202";
        story.bn = "城南旧事集";

        // The local row is checked right after the call, while the shelf mark is polled, because
        // it shows up later.
        ChargeCenter.collectStoryBook(RuntimeEnvironment.getApplication(), db, story, "10001");

        assertTrue(StoryCollectDbOperator.hasCollect(db, "202"));
        // The shelf mark is keyed by user id and book id joined with a colon.
        waitUntil(() -> Data.get().marked("novel_shelf", "10001:202"));
    }

    @Test
    public void collectTappedBeforeTheChaptersCameLeavesTheButtonUncollected() throws Exception {
        // The user id and the swapped story service are process-wide, so the finally block resets
        // both for later tests.
        AppConfig.userInfo.uid = "10001";
        // Removing any earlier collect of book 201 makes the button start from the uncollected
        // state.
        GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getLocalService().deleteCollectStory("201");
        // the novel's info comes, its chapter list not yet
        GlobalStoryApi.instance().setService(new StoryApiServiceProxy(new StoryApiServiceImpl() {
            // Overriding getBookVolumes with an empty body means its callback never fires. The
            // screen gets the book info but never its chapters.
            @Override
            public void getBookVolumes(String bookId, int startOid, int count, StoryRemoteCallBack callBack) {
            }
        }));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class)
                    .putExtra(StoryDetailActivity.STORY_ID_EXTRA, "201");
            StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
            final TextView name = (TextView) detail.findViewById(R.id.storyDetail_smailHeadViewBookName);
            // Waiting for the book name to appear proves the info has arrived before collect is
            // tapped.
            waitUntil(() -> "长夜书".contentEquals(name.getText()));

            TextView collect = (TextView) detail.findViewById(R.id.stroyDetail_collection);
            collect.performClick();

            assertEquals(detail.getString(R.string.tab_collection), collect.getText().toString());
        } finally {
            AppConfig.userInfo.uid = null;
            GlobalStoryApi.instance().setService(null);
        }
    }
}
