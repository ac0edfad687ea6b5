/*
 * Checks that the weekly update screen's pager holds seven day pages. It then checks that the page
 * for the first stub comic's weekday lists exactly as many comics as the stub data has updated on
 * that weekday.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest extends CoreServerTest {

    /**
     * Cuts updatetime to its first ten characters, the yyyy-MM-dd date, and maps the ISO day of
     * week to 0..6. A Sunday is ISO 7, and 7 % 7 gives "0"; a Monday gives 1 % 7 = "1". This
     * matches the "date" argument the pages carry.
     */
    private static String weekday(JsonElement comic) {
        String date = comic.getAsJsonObject().get("updatetime").getAsString().substring(0, 10);
        return String.valueOf(LocalDate.parse(date).getDayOfWeek().getValue() % 7);
    }

    @Test
    public void eachDayOfTheWeekListsTheComicsUpdatedThatDay() throws Exception {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager);
        UpdateActivity.UpdateFragmentAdapter adapter = (UpdateActivity.UpdateFragmentAdapter) pager.getAdapter();
        assertEquals(7, adapter.getCount());

        String day = weekday(Data.get().list("comics").get(0));
        int expected = 0;
        for (JsonElement comic : Data.get().list("comics")) {
            expected += day.equals(weekday(comic)) ? 1 : 0;
        }
        int index = 0;
        // Page order is not assumed: the loop scans for the page whose "date" argument equals the
        // day, and relies on one of the seven pages carrying it.
        while (!day.equals(adapter.getItem(index).getArguments().getString("date"))) {
            index++;
        }
        pager.setCurrentItem(index);
        final Fragment fragment = adapter.getItem(index);
        assertTrue(waitFor(() -> fragment.getView() != null));
        final ListView list = (ListView) fragment.getView();
        final int count = expected;
        // expected is reassigned in the loop, so it is copied into the final count for the lambda
        // to capture. The wait holds until the fragment's list has exactly that many rows.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == count));
        // This always holds, since the first comic counts for its own day. It records that the
        // list compared above is not an empty one.
        assertTrue(count > 0);
    }
}
