/*
 * Checks the novel store against the stub server: the category list and its group menu, a
 * category's book list with its retry after an error, and two calls on the story service made
 * directly through GlobalStoryApi. Screen tests build an activity and wait on its adapter's data
 * count. Service tests pass in a callback that stores results or error messages in a local list,
 * then wait for that list to fill. One test changes the stub data mid-test so that a retry finds
 * what the first load did not.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.adapter.story.StoryBookAdapter;
import com.android.comicsisland.adapter.story.StoryListAdapter;
import com.android.comicsisland.bean.story.SearchStoryResultBean;
import com.android.comicsisland.bean.story.StoryResultParseBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.item.ExactResultItem;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.quadelia.hfrecyleviewlib.ListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NovelStoreTest extends ShopServerTestBase {

    @Test
    public void theBookListsScreenListsTheNovelCategories() throws Exception {
        StoryListActivity activity = Robolectric.buildActivity(StoryListActivity.class).setup().get();
        final StoryListAdapter adapter = (StoryListAdapter) ((RecyclerView) activity.findViewById(R.id.story_list_recy)).getAdapter();
        // Three categories come from the stub data, and the first is checked by its cn field.
        waitUntil(() -> adapter.getDataCount() == 3);

        assertEquals("玄幻", adapter.getItem(0).cn);
    }

    @Test
    public void aGroupPickedInTheBookListsMenuListsTheCategoriesOfItsNovels() throws Exception {
        StoryListActivity activity = Robolectric.buildActivity(StoryListActivity.class).setup().get();
        final StoryListAdapter adapter = (StoryListAdapter) ((RecyclerView) activity.findViewById(R.id.story_list_recy)).getAdapter();
        waitUntil(() -> adapter.getDataCount() == 3);
        // Opens the group menu before an item in it is picked.
        activity.findViewById(R.id.menu_view).performClick();
        // sortGrid is private, so it is reached by reflection, and item 7 of the grid is then
        // clicked with id 7.
        Field grid = StoryListActivity.class.getDeclaredField("sortGrid");
        grid.setAccessible(true);
        ((GridView) grid.get(activity)).performItemClick(null, 7, 7);
        // After the pick, the menu label shows the group and the list shrinks to its two
        // categories, in stub order.
        waitUntil(() -> adapter.getDataCount() == 2);

        assertEquals("精选", ((TextView) activity.findViewById(R.id.menu)).getText().toString());
        assertEquals("玄幻", adapter.getItem(0).cn);
        assertEquals("言情", adapter.getItem(1).cn);
    }

    @Test
    public void aBookListShowsTheNovelsOfItsCategory() throws Exception {
        // The category to list is passed in CATEGORY_EXTRA_KEY.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryListDetailActivity.class)
                .putExtra(StoryListDetailActivity.CATEGORY_EXTRA_KEY, "都市");
        StoryListDetailActivity activity = Robolectric.buildActivity(StoryListDetailActivity.class, intent).setup().get();
        final StoryBookAdapter adapter = (StoryBookAdapter) ((RecyclerView) activity.findViewById(R.id.story_list_detail_recy)).getAdapter();
        // The wait only needs some data, and the exact count of one is checked afterwards so that
        // an extra novel fails the test.
        waitUntil(() -> adapter.getDataCount() > 0);

        assertEquals(1, adapter.getDataCount());
        assertEquals("城南旧事集", adapter.getItem(0).bn);
    }

    @Test
    public void aSearchPutsTheNovelNamedByTheKeywordFirst() throws Exception {
        final List<ListItem> items = new ArrayList<ListItem>();
        // The service must be initialised with the application before getService is called, and
        // the call asks for page 1, size 20, for the keyword.
        GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getService()
                .getSearchBookResult("长夜书", 1, 20, new StoryRemoteCallBack<SearchStoryResultBean>() {
                    @Override
                    public void onSuccess(SearchStoryResultBean result) {
                        // parserData turns the response into list items, and the exact name match
                        // is expected at the head as an ExactResultItem.
                        items.addAll(StoryResultParseBean.parserData(result));
                    }

                    @Override
                    public void onError(StoryRemoteResult.Error error) {
                    }
                });
        waitUntil(() -> !items.isEmpty());

        assertTrue(items.get(0) instanceof ExactResultItem);
        assertEquals(201, ((ExactResultItem) items.get(0)).getData().bid);
    }

    @Test
    public void anUnknownBookListAnswersAnErrorToItsCaller() throws Exception {
        final List<String> errors = new ArrayList<String>();
        GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getService()
                .getBookCategory("none", new StoryRemoteCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onError(StoryRemoteResult.Error error) {
                        // Keeps the server's message so it can be compared below.
                        errors.add(error.msg);
                    }
                });
        waitUntil(() -> !errors.isEmpty());

        assertEquals("no such category", errors.get(0));
    }

    @Test
    public void aBookListThatLoadsOnRetryIsShownInsteadOfTheErrorScreen() throws Exception {
        // This category has no novel in the stub data at first, so the screen is expected to fall
        // into its error state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryListDetailActivity.class)
                .putExtra(StoryListDetailActivity.CATEGORY_EXTRA_KEY, "科幻");
        StoryListDetailActivity activity = Robolectric.buildActivity(StoryListDetailActivity.class, intent).setup().get();
        final MultiStateView state = (MultiStateView) activity.findViewById(R.id.story_list_detail_stateView);
        final StoryBookAdapter adapter = (StoryBookAdapter) ((RecyclerView) activity.findViewById(R.id.story_list_detail_recy)).getAdapter();
        waitUntil(() -> state.getViewState() == MultiStateView.ViewState.ERROR);
        // the category has a novel by the time the reader retries
        stubserver.Data.get().list("novels").get(2).getAsJsonObject().addProperty("category", "科幻");
        // The repeat button in the error layout reloads the list.
        state.findViewById(R.id.repeat).performClick();
        // The list must receive its one novel, and the view state must then be back to content.
        waitUntil(() -> adapter.getDataCount() == 1);

        assertEquals(MultiStateView.ViewState.CONTENT, state.getViewState());
    }
}
