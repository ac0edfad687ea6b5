package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.comicsisland.activity.NovelMoreListActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NovelMoreListTest extends ShopServerTestBase {

    @Test
    public void aSpecialListsItsNovelsAndOneOpensItsDetail() throws Exception {
        Intent intent = new Intent().putExtra("title", "精选").putExtra("specialId", "1");
        NovelMoreListActivity activity = Robolectric.buildActivity(NovelMoreListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("长夜书", ((StoryCategoryBookBean) list.getAdapter().getItem(0)).bn);
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("203", started.getStringExtra(StoryDetailActivity.STORY_ID_EXTRA));
    }
}
