/*
 * Opens the book discussion list and waits for the stub server's discussions to load. It then
 * checks the order and text of the rows, taps the first row, and checks which screen is started
 * and with which discussion id.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DiscussBookActivityTest extends ShopServerTestBase {

    @Test
    public void listsTheBooksDiscussionsNewestFirstAndOpensOne() throws Exception {
        DiscussBookActivity activity = Robolectric.buildActivity(DiscussBookActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // the three discussions of discuss_book.json and the footer
        waitUntil(() -> list.getAdapter().getCount() == 4);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("星光餐厅[日常]", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        assertEquals("日常很温馨", ((TextView) row.findViewById(R.id.item_content)).getText().toString());
        // Row 2 holds the third discussion, just in front of the footer, so this pins the order of
        // the whole list and not only its first row.
        assertEquals("海岛冒险[热血]", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.item_name)).getText().toString());

        // The click passes position 0 and id 0, so the started intent must get the discussion's
        // own id, 803, from the row's data and not from the position.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscussItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("803", opened.getStringExtra("id"));
    }
}
