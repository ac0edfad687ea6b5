/*
 * Checks the "more" list screens against the stub server: a special's novel list and the paging of
 * a category list. The tests grow the stub novel data before a screen opens, then feed scroll
 * callbacks to the activity as the list would. Where a test names both NovelMoreListActivity
 * classes, the import binds the simple name to the one in the activity package and the full name
 * reaches the one in this test's package, so each behaviour is checked on both screens.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.comicsisland.activity.NovelMoreListActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

public class NovelMoreListTest extends ShopServerTestBase {

    @Test
    public void aSpecialListsItsNovelsAndOneOpensItsDetail() throws Exception {
        Intent intent = new Intent().putExtra("title", "精选").putExtra("specialId", "1");
        NovelMoreListActivity activity = Robolectric.buildActivity(NovelMoreListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The list is empty until the reply arrives, so the test waits for any rows and then
        // checks the exact count.
        waitUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("长夜书", ((StoryCategoryBookBean) list.getAdapter().getItem(0)).bn);
        // Position 1 is the second novel; its detail must open with id "203" as the story extra.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("203", started.getStringExtra(StoryDetailActivity.STORY_ID_EXTRA));
    }

    @Test
    public void oneFlingAtTheBottomLoadsOneMorePage() throws Exception {
        // thirty novels in the special: three full pages of ten
        JsonArray novels = Data.get().list("novels");
        // The special lists 201 plus one more novel, so 28 copies with ids 700 to 727 make thirty,
        // enough for three full pages of ten.
        JsonObject first = Data.get().find("novels", "id", "201");
        for (int i = 0; i < 28; i++) {
            JsonObject novel = first.deepCopy();
            novel.addProperty("id", String.valueOf(700 + i));
            novels.add(novel);
        }
        Intent intent = new Intent().putExtra("title", "精选").putExtra("specialId", "1");
        NovelMoreListActivity activity = Robolectric.buildActivity(NovelMoreListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // Only the first page of ten should be shown before any scroll.
        waitUntil(() -> list.getAdapter().getCount() == 10);

        // the last row shown, one fling drags, settles and stops before the next page has come
        activity.onScroll(list, 0, 10, 10);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> false);
        // Touch, fling and idle together still make one scroll gesture, so exactly one more page
        // (20 rows, not 30) is expected.
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void aCategoryPageMissedOfflineIsTheOneAskedForOnTheNextFling() throws Exception {
        missedPageAskedForAgain(NovelMoreListActivity.class);
        missedPageAskedForAgain(com.android.comicsisland.activity.story.NovelMoreListActivity.class);
    }

    @Test
    public void aFlingAtTheEndOfACategoryBringsItsNextTenNovels() throws Exception {
        // fifteen novels in the category: a page of ten, then five
        JsonObject novel = Data.get().find("novels", "id", "202");
        // The category already holds 202, so 14 copies make fifteen novels: a first page of ten,
        // then five.
        for (int i = 0; i < 14; i++) {
            JsonObject copy = novel.deepCopy();
            copy.addProperty("id", String.valueOf(700 + i));
            Data.get().list("novels").add(copy);
        }
        // Both screens read the same grown data, so each must show 10 and then 15.
        secondPageFollowsTheFirst(NovelMoreListActivity.class);
        secondPageFollowsTheFirst(com.android.comicsisland.activity.story.NovelMoreListActivity.class);
    }

    /**
     * The type bound lets one helper take either screen class and call its scroll callbacks
     * directly.
     */
    private static <T extends Activity & AbsListView.OnScrollListener> void secondPageFollowsTheFirst(Class<T> screen)
            throws Exception {
        Intent intent = new Intent().putExtra("title", "都市").putExtra("", "都市");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 10);

        // The last of ten rows in view, then idle, should ask for the next page, which brings the
        // count to 15.
        activity.onScroll(list, 0, 10, 10);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getCount() == 15);
    }

    private static <T extends Activity & AbsListView.OnScrollListener> void missedPageAskedForAgain(Class<T> screen)
            throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared so it can be restored below; clearing
        // it makes the screen see no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent().putExtra("title", "都市").putExtra("", "都市");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // With no network the first page is never asked for, and the screen shows the network
        // error toast instead.
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        // back online, a fling at the end of the empty list asks for the first page, which did not come
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // All zeros describe an empty list scrolled to its end; the page asked for must be the
        // first one, which brings the category's single novel.
        activity.onScroll(list, 0, 0, 0);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getCount() == 1);
    }
}
