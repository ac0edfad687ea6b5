/*
 * Checks two bubble story screens. A category screen, started with a category id and title, lists
 * that category's stories, and recreating it leaves a single child in its content view. The main
 * screen opens on page 0 of its pager with the recommended list filled. Lists fill after setup, so
 * each test polls the adapter count before comparing items.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.comicsisland.activity.ShopServerTestBase;
import com.peltario.comic.bubble.BubbleSectionDetailActivity;
import com.peltario.comic.bubble.BubbleStoryMainActivity;
import com.peltario.comic.bubble.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NovelBubbleTest extends ShopServerTestBase {

    @Test
    public void aBubbleCategoryListsItsStories() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BubbleSectionDetailActivity.class)
                .putExtra("categoryid", "1").putExtra("title", "校园");
        BubbleSectionDetailActivity activity = Robolectric.buildActivity(BubbleSectionDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.bubbleList_list);
        // The adapter's items are the story titles themselves, so getItem is compared directly
        // with the expected title.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        assertEquals("教室里的第三个人", list.getAdapter().getItem(0));
    }

    @Test
    public void turningTheScreenKeepsOneStoryList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BubbleSectionDetailActivity.class)
                .putExtra("categoryid", "1").putExtra("title", "校园");
        ActivityController<BubbleSectionDetailActivity> controller = Robolectric.buildActivity(BubbleSectionDetailActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity as a configuration change would. The content
        // view must then hold one child, not one per creation.
        controller.recreate();
        ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.sectionDetail_contentView);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void theBubbleHomeOpensOnTheRecommendedStories() throws Exception {
        BubbleStoryMainActivity activity = Robolectric.buildActivity(BubbleStoryMainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.bubbleList_list);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        assertEquals(0, ((ViewPager) activity.findViewById(R.id.bubbleMain_viewPager)).getCurrentItem());
        assertEquals("雨夜来电", list.getAdapter().getItem(1));
    }
}
