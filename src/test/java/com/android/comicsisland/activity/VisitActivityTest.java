/*
 * Checks that the first row of the library list is the stub comic whose clickcount sorts first.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.comicsisland.bean.VisitBookModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class VisitActivityTest extends CoreServerTest {

    @Test
    public void theLibraryListsTheMostReadComicsFirst() throws Exception {
        VisitActivity activity = Robolectric.buildActivity(VisitActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);

        // The wait is for more than one row, so the first item is compared after several comics
        // have been ordered, not a lone one.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        ListAdapter adapter = list.getAdapter();
        VisitBookModel first = (VisitBookModel) adapter.getItem(0);
        // The expected name is the first element after sorting the stub comics by clickcount with
        // the flag true, which the test takes as the most read.
        String mostRead = Data.sortBy(Data.get().list("comics"), "clickcount", true).get(0).getAsJsonObject().get("name").getAsString();
        assertEquals(mostRead, first.bigbook_name);
    }
}
