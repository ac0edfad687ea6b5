/*
 * Checks two screens against the stub shop server and local data. The deliveries screen for one
 * book fills its list from the server and opens the delivery method screen from its button. The
 * contact picker lists its contacts in order, each tagged with its first letter. Rows are read
 * through the list adapter directly, so the checks do not depend on layout having run.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.DeliverBean;
import com.android.comicsisland.bean.SelectContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DeliverDetailsActivityTest extends ShopServerTestBase {

    @Test
    public void aBooksDeliveriesAreListedAndTheMethodPageOpens() throws Exception {
        // The bigbookid extra selects book 101, which has the two delivery sources expected below;
        // another id would change the count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliverDetailsActivity.class).putExtra("bigbookid", "101");
        DeliverDetailsActivity activity = Robolectric.buildActivity(DeliverDetailsActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.deliver_listview);
        // The list fills asynchronously, so the count is polled, and assertTrue turns a timeout
        // into a failure instead of letting the test go on.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("海岛漫画站", ((DeliverBean) list.getAdapter().getItem(0)).name);
        // Calling getView with a null convert view inflates a fresh row, so the formatted update
        // time can be read without laying out the list.
        TextView when = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.source_updatetime);
        assertEquals("2026-12-01", when.getText().toString());

        // Robolectric records started activities instead of launching them, so the next started
        // intent names the screen the button opened.
        activity.findViewById(R.id.deliver_method).performClick();
        assertEquals(DeliverMethodActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsAreGroupedByTheirInitial() {
        SelectContactActivity activity = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
        ListView contacts = (ListView) activity.findViewById(R.id.lv_contacts);
        // The adapter order is the sort order: the contact under A must come before the one under
        // B, and each bean carries its own initial in sortletters.
        SelectContactBean first = (SelectContactBean) contacts.getAdapter().getItem(0);
        SelectContactBean second = (SelectContactBean) contacts.getAdapter().getItem(1);
        assertEquals("Anna", first.name);
        assertEquals("A", first.sortletters);
        assertEquals("Bob", second.name);
        assertEquals("B", second.sortletters);
    }
}
