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
        assertEquals(RecallFriendsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShareResultDialogShowsItsText() {
        DialogResultActivity activity = Robolectric.buildActivity(DialogResultActivity.class).setup().get();
        assertEquals(activity.getString(R.string.share_circle_add),
                ((TextView) activity.findViewById(R.id.text_share_1)).getText().toString());
    }
}
