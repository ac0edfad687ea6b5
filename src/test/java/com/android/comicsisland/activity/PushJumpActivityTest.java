/*
 * Feeds PushJumpActivity a JSON message extra and checks where it leads. targetmethod 4 opens
 * BookDetailActivity with the big-book and store-book ids, and 3 opens ResultSearchActivity with
 * the keyword and type "2". A message with no target starts nothing and finishes. Started
 * activities are read through the application's shadow.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJumpActivityTest {

    /**
     * Runs the full setup, so the message has already been handled when the activity is returned.
     */
    private PushJumpActivity open(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushJumpActivity.class).putExtra("message", message);
        return Robolectric.buildActivity(PushJumpActivity.class, intent).setup().get();
    }

    @Test
    public void aPushMessageOpensTheComicItNames() {
        // targetargument is passed on as bigBookId, and storeBookId is passed through under the
        // same name.
        PushJumpActivity activity = open("{\"targetmethod\":\"4\",\"targetargument\":\"101\",\"storeBookId\":\"5101\",\"title\":\"t\"}");

        Application application = RuntimeEnvironment.getApplication();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("bigBookId"));
        assertEquals("5101", opened.getStringExtra("storeBookId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSearchMessageOpensTheSearchResults() {
        open("{\"targetmethod\":\"3\",\"targetargument\":\"island\",\"title\":\"Island\"}");

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResultSearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("island", opened.getStringExtra("keyword"));
        // A search from a push carries type "2", as asserted.
        assertEquals("2", opened.getStringExtra("type"));
    }

    @Test
    public void aMessageWithoutTargetOnlyCloses() {
        PushJumpActivity activity = open("{\"title\":\"t\"}");

        // Nothing was started, yet the screen still finishes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
