/*
 * Checking the category radio button must move the community pager to page 2, where a
 * CategoryFragment sits and becomes visible.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.android.comicsisland.fragment.CategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The community screen's tabs each show their page. */
@RunWith(RobolectricTestRunner.class)
public class NewCommunityActivityTest extends CoreServerTest {

    @Test
    public void theCategoryTabShowsTheCategoryPage() throws Exception {
        final NewCommunityActivity activity = Robolectric.buildActivity(NewCommunityActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.bar_category)).setChecked(true);
        // The category tab maps to pager page 2.
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertTrue(activity.fragments.get(2) instanceof CategoryFragment);
        // Polled, as the fragment need not be visible the moment the tab changes.
        assertTrue(waitFor(() -> activity.fragments.get(2).isVisible()));
    }
}
