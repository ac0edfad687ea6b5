/*
 * Checks the payment records screen for user 1001. The first test waits for the first page's list
 * to fill and compares its single item string. The second test runs one instance through a second
 * instance's whole life, then checks that turning the first instance's pager still moves its tab
 * buttons.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The payment records screen lists the user's top-ups from the server. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordActivityTest extends AccountServerTest {

    @Before
    public void signedIn() {
        AppConfig.userInfo.uid = "1001";
    }

    @Test
    public void listsTheTopUps() throws Exception {
        final PayRecordActivity activity = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        // The first fragment in the screen's list is the top-up page, and its root view holds the
        // list.
        final ListView list = (ListView) activity.fragments.get(0).getView().findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // Adapter items are the ready-made display strings, so the row is compared as one string
        // built from the server's record.
        assertEquals("2026-11-02 10:15  100 金币  10", list.getAdapter().getItem(0));
    }

    @Test
    public void theFirstScreensTabsFollowItsPagesAfterASecondOneCloses() {
        // The call order matches a second screen opened on top and then closed: first is paused
        // and stopped, second is created and paused, first is restarted and resumed, then second
        // is stopped and destroyed.
        ActivityController<PayRecordActivity> first = Robolectric.buildActivity(PayRecordActivity.class).setup();
        first.pause().stop();
        ActivityController<PayRecordActivity> second = Robolectric.buildActivity(PayRecordActivity.class).setup();
        second.pause();
        first.restart().resume();
        second.stop().destroy();

        ((ViewPager) first.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page index 1 of the pager must check the bar_use button of the same, first instance.
        assertTrue(((RadioButton) first.get().findViewById(R.id.bar_use)).isChecked());
    }
}
