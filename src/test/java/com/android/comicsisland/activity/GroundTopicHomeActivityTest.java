/*
 * Opens the topic home screen and waits for the topic kinds from the server to become two tabs. It
 * then finds the fragment for kind 1 among the fragment manager's fragments and checks its topic
 * list.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroundTopicHomeActivityTest extends ShopServerTestBase {

    @Test
    public void theTopicKindsBecomeTabsAndTheFirstListsItsTopics() throws Exception {
        GroundTopicHomeActivity activity = Robolectric.buildActivity(GroundTopicHomeActivity.class).setup().get();
        final LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.mRadioGroup_content);
        assertTrue(waitFor(() -> tabs.getChildCount() == 2));
        assertEquals("读后感", ((TextView) tabs.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        Fragment first = null;
        // Fragments are matched by their id argument, not by position; if none has id 1, first
        // stays null and the getView call below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if ("1".equals(fragment.getArguments().getString("id"))) {
                first = fragment;
            }
        }
        // The fragment's root view is the topic list itself.
        final ListView topics = (ListView) first.getView();
        assertTrue(waitFor(() -> topics.getAdapter().getCount() == 1));
        // The adapter returns each topic's title as the item.
        assertEquals("今天看了什么", topics.getAdapter().getItem(0));
    }
}
