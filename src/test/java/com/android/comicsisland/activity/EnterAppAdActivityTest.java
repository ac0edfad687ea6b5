/*
 * Checks the app-entry advert screen against the stub server. A tap opens the advert's target book
 * once the advert has loaded, an empty advert list makes the screen close by itself, and the close
 * button finishes the screen.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterAppAdActivityTest extends CoreServerTest {

    @Test
    public void theEnterAdvertOpensItsTargetWhenTapped() throws Exception {
        final EnterAppAdActivity activity = Robolectric.buildActivity(EnterAppAdActivity.class).setup().get();
        final View advert = activity.findViewById(R.id.iv_enter_ad);

        // a tap does nothing until the advert has come from the server
        assertTrue(waitFor(() -> {
            // The click sits inside the polled condition, so the tap is repeated until one lands
            // after loading; the earlier taps have no effect.
            advert.performClick();
            return activity.isFinishing();
        }));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The advert points at book 102, which is passed on as the bigBookId extra.
        assertEquals("102", opened.getStringExtra("bigBookId"));
    }

    @Test
    public void anEmptyAdvertListClosesTheScreen() throws Exception {
        // The advert list in the stub data is emptied before the screen starts, so the screen's
        // request gets no adverts back.
        com.google.gson.JsonArray adverts = stubserver.Data.get().list("adverts");
        while (adverts.size() > 0) {
            adverts.remove(0);
        }
        final EnterAppAdActivity activity = Robolectric.buildActivity(EnterAppAdActivity.class).setup().get();
        // waitFor takes the method reference as its condition, polling until the screen has
        // finished itself.
        assertTrue(waitFor(activity::isFinishing));
    }

    @Test
    public void theCloseButtonCloses() {
        EnterAppAdActivity activity = Robolectric.buildActivity(EnterAppAdActivity.class).setup().get();
        activity.findViewById(R.id.iv_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
