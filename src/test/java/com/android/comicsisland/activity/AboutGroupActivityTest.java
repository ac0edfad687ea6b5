/*
 * Drives the about screen under Robolectric: its version label and the two buttons that start the
 * disclaimer and about screens, then the update check. The update test follows a chain of dialogs,
 * from the offer with its notes to the mobile-data confirmation, and ends by reading the intent
 * that starts NotificationService2.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.comicsisland.service.NotificationService2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutGroupActivityTest extends CoreServerTest {

    @Test
    public void showsTheVersionAndOpensAboutAndTheDisclaimer() {
        AboutGroupActivity about = Robolectric.buildActivity(AboutGroupActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_id)).getText().toString());

        about.findViewById(R.id.disclaimer).performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees only
        // the start caused by the about button.
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertEquals(disclaimer.getString(R.string.disclaimer), ((TextView) disclaimer.findViewById(R.id.text)).getText().toString());
        disclaimer.findViewById(R.id.back).performClick();
        // The back view must finish the disclaimer screen; isFinishing turns true as soon as
        // finish() is called.
        assertTrue(disclaimer.isFinishing());
    }

    @Test
    public void checkingForUpdatesOffersTheNewVersionWithItsNotes() throws Exception {
        AboutGroupActivity about = Robolectric.buildActivity(AboutGroupActivity.class).setup().get();
        about.findViewById(R.id.updata).performClick();

        // The offer dialog appears only after the update check answers, so the test polls for it
        // and fails if it never shows.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(about.getString(R.string.version_not) + "Faster pages and a new bookshop.", message.getText().toString());

        // on mobile data the download waits for a second confirmation, then the update service fetches the package
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued main-thread work lets the second, mobile-data dialog appear before
        // the test looks for its sure button.
        shadowOf(about.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Intent service = shadowOf(about).getNextStartedService();
        assertEquals(NotificationService2.class.getName(), service.getComponent().getClassName());
        assertEquals("ComicsIsland", service.getStringExtra("appName"));
        assertEquals("http://api.example/app/ComicsIsland.apk", service.getStringExtra("downUrl"));
    }
}
