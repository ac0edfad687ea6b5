/*
 * Starts the discussion search with a book name in its extras and waits for the one match. It then
 * types a keyword that matches nothing and checks that the earlier result is cleared and the empty
 * view is shown.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DiscussBookSearchActivityTest extends ShopServerTestBase {

    @Test
    public void aNewKeywordWithoutBooksLeavesNoEarlierBooksShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussBookSearchActivity.class)
                .putExtra("bookName", "《海岛冒险》");
        DiscussBookSearchActivity activity = Robolectric.buildActivity(DiscussBookSearchActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 1);

        ((EditText) activity.findViewById(R.id.search)).setText("没有这本书");
        final View empty = activity.findViewById(R.id.emptyView);
        // The condition never holds, so this only waits out waitFor's limit, giving the new search
        // time to answer before the list is checked; the return value is ignored.
        waitFor(() -> false);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
