/*
 * Drives the novel search screen, the two novel result screens and the search history table under
 * Robolectric. Each test uses the waitUntil and waitFor helpers inherited from ShopServerTestBase
 * to block until views filled by asynchronous loads reach an expected state. Tests that check
 * SEARCH_HISTORY first delete their keyword, so a count of one can only come from the screen under
 * test. Paging tests first grow the stub novel list with addNovelsNamed. They then open both
 * result screens through firstPagesOfResults so one rule is checked on each, and they assume pages
 * of twenty results.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ResultSearchNewActivity;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.adapter.story.EmptyResultAdapter;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.item.BlurResultItem;
import com.android.comicsisland.story.item.ExactResultItem;
import com.google.gson.JsonObject;
import com.quadelia.hfrecyleviewlib.HeaderFooterRecyclerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubserver.Data;

public class NovelSearchScreenTest extends ShopServerTestBase {

    @Test
    public void theSearchScreenOffersTheNovelsOfTheCategoryAsTags() throws Exception {
        StorySearchActivity activity = Robolectric.buildActivity(StorySearchActivity.class).setup().get();
        final ViewGroup tags = (ViewGroup) activity.findViewById(R.id.serach_checkTextGroupView);
        // Tags are added after an asynchronous load, so the group's child count is waited on
        // before the first tag is checked against a fixed name from the stub data.
        waitUntil(() -> tags.getChildCount() > 0);

        assertTrue(tags.isShown());
        assertEquals("长夜书", ((TextView) tags.getChildAt(0)).getText().toString());
    }

    @Test
    public void aTypedWordShowsItsSuggestionsAndATapOpensTheResultsAndKeepsTheWord() throws Exception {
        DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        database.open();
        // Removing any earlier history row for the word makes the count of one checked at the end
        // prove that the tap saved it, and saved it once.
        database.delete("SEARCH_HISTORY", "keyword=?", new String[] {"雪国来信"});
        StorySearchActivity activity = Robolectric.buildActivity(StorySearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("雪国");
        final ListView suggestions = (ListView) activity.findViewById(R.id.associatesearchlist);
        // Typing a prefix of the word starts a suggestion lookup. The adapter is null until the
        // list gets one, so it is null-checked before its count is read, and exactly one
        // suggestion, the full word, is expected.
        waitUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);

        // Row 0 is built straight from the adapter, so the check does not depend on the list
        // having laid out its children.
        View row = suggestions.getAdapter().getView(0, null, suggestions);
        assertEquals("雪国来信", ((TextView) row.findViewById(R.id.hissearchkey)).getText().toString());
        // performItemClick with position 0 runs the list's item click listener as a tap on that
        // row would.
        suggestions.performItemClick(row, 0, 0);
        // The shadow records the intent the tap started instead of launching it, so its target
        // class and keyword extra can be read back.
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultSearchNewActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("雪国来信", results.getStringExtra("keyword"));
        // Exactly one row means the tap saved the word and did not save it twice.
        Cursor cursor = database.rawQuery("select keyword from SEARCH_HISTORY where keyword=?", new String[] {"雪国来信"});
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void theResultScreenListsTheNovelFoundAndKeepsTheKeywordInTheHistory() throws Exception {
        DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        database.open();
        database.delete("SEARCH_HISTORY", "keyword=?", new String[] {"长夜书"});
        // The result screen takes its word from the keyword extra, the same extra the search
        // screen sets.
        Intent intent = new Intent().putExtra("keyword", "长夜书");
        StorySearchResultActivity activity = Robolectric.buildActivity(StorySearchResultActivity.class, intent).setup().get();
        final HeaderFooterRecyclerAdapter adapter = (HeaderFooterRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.search_result_rv)).getAdapter();
        // Waits until the adapter holds more than one item before reading item 0, which must be
        // the exact match, novel bid 201.
        waitUntil(() -> adapter.getItemCount() > 1);

        assertEquals(201, ((ExactResultItem) adapter.getItem(0)).getData().bid);
        Cursor cursor = database.rawQuery("select keyword from SEARCH_HISTORY where keyword=?", new String[] {"长夜书"});
        assertEquals(1, cursor.getCount());
        cursor.close();
        // Removes the row again so no later test starts with this word already in the history.
        database.delete("SEARCH_HISTORY", "keyword=?", new String[] {"长夜书"});
    }

    @Test
    public void aNovelSearchFindingNothingSaysSoAndRecommendsNovels() throws Exception {
        // TAG picks the novel tab, and the keyword is one that no stub novel holds.
        Intent intent = new Intent().putExtra("TAG", ResultSearchNewActivity.TAB_NOVEL).putExtra("keyword", "无此书");
        ResultSearchNewActivity activity = Robolectric.buildActivity(ResultSearchNewActivity.class, intent).setup().get();
        final EmptyResultAdapter recommended = (EmptyResultAdapter) ((RecyclerView) activity.findViewById(R.id.none_search_result_rv)).getAdapter();
        final TextView tip = (TextView) activity.findViewById(R.id.none_search_result_tip);
        // Waits for both the recommendations and the tip text to be filled before asserting.
        waitUntil(() -> recommended.getDataCount() > 0 && tip.getText().length() > 0);

        // The none-result layout must be shown with its tip quoting the keyword, and its first
        // recommended novel is a fixed stub name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_search_result_none).getVisibility());
        assertEquals("囧，岛娘没有找到\"无此书\"", tip.getText().toString());
        assertEquals("城南旧事集", recommended.getItem(0).name);
    }

    @Test
    public void scrollingToTheEndOfTheNovelResultsAddsTheNextPageBelowTheFirst() throws Exception {
        // Twenty copies named 旧事1 to 旧事20 join stub novel 202, giving twenty-one matches: a full
        // first page of twenty and a second page of one.
        addNovelsNamed("旧事", 20);
        Intent intent = new Intent().putExtra("TAG", ResultSearchNewActivity.TAB_NOVEL).putExtra("keyword", "旧事");
        ResultSearchNewActivity activity = Robolectric.buildActivity(ResultSearchNewActivity.class, intent).setup().visible().get();
        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_result_rv_story);
        final HeaderFooterRecyclerAdapter adapter = (HeaderFooterRecyclerAdapter) results.getAdapter();
        waitUntil(() -> adapter.getDataCount() == 20);

        // Scrolling to the last adapter position reaches the end of the list, which asks for the
        // next page.
        results.smoothScrollToPosition(adapter.getItemCount() - 1);
        // Waits for any change from twenty, then requires 20 + 1 = 21, so the second page must be
        // added rather than lost or doubled.
        waitUntil(() -> adapter.getDataCount() != 20);
        assertEquals(21, adapter.getDataCount());
        // Novel 202 still heads the list, so the new page went below the first instead of
        // replacing it.
        assertEquals(202, ((BlurResultItem) adapter.getItem(0)).getData().bid);
    }

    @Test
    public void anEmptyPageAfterAFullOneKeepsTheNovelResultsShown() throws Exception {
        // twenty novels hold the keyword: one full page, and the next is empty
        addNovelsNamed("旧事", 19);
        // Runs the same check on each of the two result screens.
        for (final RecyclerView results : firstPagesOfResults()) {
            final HeaderFooterRecyclerAdapter adapter = (HeaderFooterRecyclerAdapter) results.getAdapter();
            // Scrolling to the end asks for page two, which holds nothing because only twenty
            // novels match.
            results.smoothScrollToPosition(adapter.getItemCount() - 1);
            // Waits until the footer shows or the list is hidden, so the wait also ends in the
            // failing case and the assertions below report it.
            waitUntil(() -> adapter.getFooterView().getVisibility() == View.VISIBLE
                    || results.getVisibility() != View.VISIBLE);
            assertEquals(View.VISIBLE, results.getVisibility());
            // getRootView reaches the activity's view tree, where the none-result layout must stay
            // gone.
            assertEquals(View.GONE, results.getRootView().findViewById(R.id.include_search_result_none).getVisibility());
            // An empty page adds nothing, so the count stays at twenty.
            assertEquals(20, adapter.getDataCount());
        }
    }

    @Test
    public void twoFlingsAtTheEndOfTheNovelResultsBringOnePageMore() throws Exception {
        // forty-five novels hold the keyword: pages of twenty, twenty and five
        addNovelsNamed("旧事", 44);
        for (RecyclerView results : firstPagesOfResults()) {
            final HeaderFooterRecyclerAdapter adapter = (HeaderFooterRecyclerAdapter) results.getAdapter();
            // Jumps to the last position without animation.
            results.scrollToPosition(adapter.getItemCount() - 1);
            // Idling the main looper runs the pending layout and scroll work before the flings
            // start.
            shadowOf(Looper.getMainLooper()).idle();
            // the second fling stops at the end before the page the first asked for has come
            for (int i = 0; i < 2; i++) {
                // A one-pixel scroll stopped at once stands for a fling that ends at the bottom of
                // the list.
                results.smoothScrollBy(0, 1);
                results.stopScroll();
            }
            // Waits on a condition that must stay false. Forty-four copies plus novel 202 make
            // forty-five matches, so a count above forty would mean each fling fetched a page, and
            // the assertion requires exactly 20 + 20 = 40.
            waitFor(() -> adapter.getDataCount() > 40);
            assertEquals(40, adapter.getDataCount());
        }
    }

    /** Opens both novel result screens on 旧事 and waits for the first page of twenty on each. */
    private static List<RecyclerView> firstPagesOfResults() throws Exception {
        // One intent, carrying the novel tab and the keyword 旧事, opens both screens.
        Intent intent = new Intent().putExtra("TAG", ResultSearchNewActivity.TAB_NOVEL).putExtra("keyword", "旧事");
        // The list holds the ResultSearchNewActivity list first and the StorySearchResultActivity
        // list second, and Arrays.asList makes it fixed-size.
        final List<RecyclerView> lists = Arrays.asList(
                (RecyclerView) Robolectric.buildActivity(ResultSearchNewActivity.class, intent).setup().visible().get()
                        .findViewById(R.id.search_result_rv_story),
                (RecyclerView) Robolectric.buildActivity(StorySearchResultActivity.class, intent).setup().visible().get()
                        .findViewById(R.id.search_result_rv));
        for (final RecyclerView results : lists) {
            // Each list must reach exactly twenty rows, a full page, so callers must seed enough
            // novels for the keyword to fill one.
            waitUntil(() -> ((HeaderFooterRecyclerAdapter) results.getAdapter()).getDataCount() == 20);
        }
        return lists;
    }

    /** Adds count copies of novel 202 named word1, word2 and on. */
    private static void addNovelsNamed(String word, int count) {
        // Novel 202 is the template, and each copy differs from it only in id and name.
        JsonObject novel = Data.get().find("novels", "id", "202");
        for (int i = 1; i <= count; i++) {
            // deepCopy keeps the edits below off novel 202 and off earlier copies.
            JsonObject copy = novel.deepCopy();
            // Ids start at 301, so a count of 20 gives ids 301 to 320 and names word1 to word20.
            copy.addProperty("id", String.valueOf(300 + i));
            copy.addProperty("name", word + i);
            // Appends the copy to the stub data's novels list, where later searches can match its
            // name.
            Data.get().list("novels").add(copy);
        }
    }
}
