/*
 * Feeds push payloads to MyPushIntentService and checks what the user is shown. Two tests call
 * onReceiveMessageData directly on a created, unstarted service. A msgtype payload must post a
 * notification whose content intent opens BookDetailActivity, and a targetmethod payload must
 * start that screen at once. The third test delivers a payload by intent while BaseApplication
 * counts no started activities and a user id is set, and expects NotificationActivity.
 */
package com.android.comicsisland.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.NotificationActivity;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.utils.AppConfig;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyPushIntentServiceTest {

    /**
     * Wraps the JSON payload as bytes in the platform default charset, under a fixed message id.
     */
    private static GTTransmitMessage message(String payload) {
        return new GTTransmitMessage("m1", payload.getBytes());
    }

    @Test
    public void aBookPushShowsANotificationThatOpensTheBook() {
        Application application = RuntimeEnvironment.getApplication();
        // get() returns the created service without starting it; the payload goes straight to its
        // receive callback.
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        service.onReceiveMessageData(application, message("{\"msgtype\":\"2\",\"title\":\"New chapter\",\"store_bookid\":\"5101\",\"tag\":\"101\"}"));

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 5101, the payload's store_bookid. getNotification
        // gives null when none was posted, so a missing notification fails at the next line.
        Notification notification = shadowOf(manager).getNotification(5101);
        assertEquals("New chapter", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the Intent that the notification's PendingIntent was built from.
        Intent book = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // bigBookId is taken from the payload's tag, 101, not from store_bookid 5101.
        assertEquals("101", book.getStringExtra("bigBookId"));
    }

    @Test
    public void anActionPushOpensTheScreenItNames() {
        Application application = RuntimeEnvironment.getApplication();
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        service.onReceiveMessageData(application, message("{\"targetmethod\":\"4\",\"targetargument\":\"102\",\"storeBookId\":\"5102\",\"title\":\"t\"}"));

        // getNextStartedActivity removes and returns the oldest activity start that the
        // application recorded.
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Here bigBookId comes from targetargument, 102; storeBookId 5102 is not what the screen
        // receives.
        assertEquals("102", opened.getStringExtra("bigBookId"));
    }

    @Test
    public void aUserMessageDeliveredInTheBackgroundOpensTheNotice() {
        Application application = RuntimeEnvironment.getApplication();
        // With startedActivities at 0, no screen of the app counts as open, which is the
        // background case the test name gives.
        ReflectionHelpers.setStaticField(BaseApplication.class, "startedActivities", 0);
        // The user id is static state, so the finally block clears it again for the tests that
        // follow.
        AppConfig.userInfo.uid = "1001";
        try {
            Intent delivered = new Intent(application, MyPushIntentService.class).putExtra("payload", "{\"Text\":\"A friend came back\"}".getBytes());
            MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class, delivered).create().startCommand(0, 1).get();
            // The service handles the intent on the looper kept in its mServiceLooper field.
            // Idling that looper runs the queued work before the checks.
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

            Intent opened = shadowOf(application).getNextStartedActivity();
            assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("A friend came back", opened.getStringExtra("message_push"));
        } finally {
            AppConfig.userInfo.uid = null;
        }
    }
}
