/*
 * Builds BookMarkAdapter over hand-made BookMarkBean lists and inflates rows through getView with
 * a bare FrameLayout parent, then reads a row's label or clicks its delete button.
 */
package com.android.comicsisland.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BookMarkBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The bookmark list names each mark by its chapter and page, and drops a deleted one. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkAdapterTest {

    @Test
    public void aBookmarkRowShowsItsChapterAndPage() {
        BookMarkBean mark = new BookMarkBean();
        mark.setMID(5101);
        mark.setMNAME("海岛冒险");
        mark.setCID(3);
        mark.setPID(7);
        ArrayList<BookMarkBean> marks = new ArrayList<BookMarkBean>();
        marks.add(mark);
        BookMarkAdapter adapter = new BookMarkAdapter(RuntimeEnvironment.getApplication(), marks);

        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        // The label is built from chapter id 3 and page id 7.
        assertEquals("第3话，第7页", ((TextView) row.findViewById(R.id.itemname)).getText().toString());
    }

    @Test
    public void aDeletedBookmarkLeavesTheList() {
        ArrayList<BookMarkBean> marks = new ArrayList<BookMarkBean>();
        for (int page : new int[] { 7, 9 }) {
            BookMarkBean mark = new BookMarkBean();
            mark.setCID(3);
            mark.setPID(page);
            marks.add(mark);
        }
        BookMarkAdapter adapter = new BookMarkAdapter(RuntimeEnvironment.getApplication(), marks);

        // Deleting row 0, the page 7 mark, must remove that mark from the adapter's list.
        adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.delbtn).performClick();

        assertEquals(1, adapter.getCount());
        // The remaining mark is the page 9 one, and its page_id is compared as text, so setPID is
        // expected to fill that field.
        assertEquals("9", ((BookMarkBean) adapter.getItem(0)).page_id);
    }
}
