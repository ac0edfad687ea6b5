/*
 * Opens the light-novel list against the stub server, waits for its three rows and checks that the
 * first row's bean carries the expected name.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.android.comicsisland.activity.NovelListActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.bean.LightBookListBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NovelLightListTest extends ShopServerTestBase {

    @Test
    public void theLightNovelListShowsTheNovels() throws Exception {
        NovelListActivity activity = Robolectric.buildActivity(NovelListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The adapter fills only after the server replies, so the test waits for the full count of
        // three before reading row 0.
        waitUntil(() -> list.getAdapter().getCount() == 3);

        assertEquals("长夜书", ((LightBookListBean) list.getAdapter().getItem(0)).name);
    }
}
