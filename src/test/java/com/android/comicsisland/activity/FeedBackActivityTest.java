/*
 * Checks that the feedback screen sends its text and contact number to the stub server and then
 * closes, and that the back key also closes it.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends CoreServerTest {

    @Test
    public void sentFeedbackReachesTheServerAndTheScreenCloses() throws Exception {
        final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The input fields are read as members of the activity, which makes them reachable from
        // this package.
        activity.feedbackContent.setText("翻页太慢");
        activity.qqInput.setText("12345");
        activity.findViewById(R.id.submit).performClick();

        // Sending is asynchronous, so the test polls until the screen has finished before reading
        // what the stub stored.
        assertTrue(waitFor(() -> activity.isFinishing()));
        JsonArray feedbacks = Data.get().list("feedbacks");
        assertEquals(1, feedbacks.size());
        JsonObject feedback = feedbacks.get(0).getAsJsonObject();
        // The stored content is the typed text, a separator and the device's SDK version, so only
        // the prefix is fixed.
        assertTrue(feedback.get("content").getAsString().startsWith("翻页太慢|||SDKVersion:"));
        assertEquals("12345", feedback.get("qq").getAsString());
    }

    @Test
    public void theBackKeyClosesTheScreen() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Both key down and key up are dispatched, making one full press, and the screen has
        // finished after the pair.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
