package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NovelSearchScreenTest extends ShopServerTestBase {

    @Test
    public void theSearchScreenOffersTheNovelsOfTheCategoryAsTags() throws Exception {
        StorySearchActivity activity = Robolectric.buildActivity(StorySearchActivity.class).setup().get();
        final ViewGroup tags = (ViewGroup) activity.findViewById(R.id.serach_checkTextGroupView);
        waitUntil(() -> tags.getChildCount() > 0);

        assertTrue(tags.isShown());
    }
}
