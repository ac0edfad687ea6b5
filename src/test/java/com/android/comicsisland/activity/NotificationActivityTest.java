/*
 * Covers two small screens. NotificationActivity shows the message_push text, and tapping it
 * starts RecallFriendsActivity and finishes. DialogResultActivity shows its share text and
 * finishes after its OK button is pressed.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void showsThePushedMessageAndATapOpensTheInvitations() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("message_push", "A friend came back to read");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();

        TextView message = (TextView) activity.findViewById(R.id.tv_message_content);
        assertEquals("A friend came back to read", message.getText().toString());
        message.performClick();
        // Only the target class is checked; the tap must also finish the notification screen.
        assertEquals(RecallFriendsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShareResultDialogShowsItsText() {
        DialogResultActivity activity = Robolectric.buildActivity(DialogResultActivity.class).setup().get();
        assertEquals(activity.getString(R.string.share_circle_add),
                ((TextView) activity.findViewById(R.id.text_share_1)).getText().toString());
    }

    @Test
    public void okOnTheShareResultDialogSendsTheShareAndCloses() throws Exception {
        // a user who never signed in has no stored "rotateArgs"
        DialogResultActivity activity = Robolectric.buildActivity(DialogResultActivity.class).setup().get();
        // The OK tap may finish the screen only after background work, so finishing is not checked
        // at once.
        activity.findViewById(R.id.btn_share_ok).performClick();
        // Polls up to 100 times, 50 ms apart, which is about five seconds; if the screen never
        // finishes, the assertion after the loop fails.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }
}
