package com.android.comicsisland.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.comicsisland.activity.BookDetailActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyPushIntentServiceTest {

    private static GTTransmitMessage message(String payload) {
        GTTransmitMessage message = new GTTransmitMessage();
        ReflectionHelpers.setField(message, "messageId", "m1");
        ReflectionHelpers.setField(message, "payload", payload.getBytes());
        return message;
    }

    @Test
    public void aBookPushShowsANotificationThatOpensTheBook() {
        Application application = RuntimeEnvironment.getApplication();
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        service.onReceiveMessageData(application, message("{\"msgtype\":\"2\",\"title\":\"New chapter\",\"store_bookid\":\"5101\",\"tag\":\"101\"}"));

        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(5101);
        assertEquals("New chapter", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent book = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("101", book.getStringExtra("bigBookId"));
    }

    @Test
    public void anActionPushOpensTheScreenItNames() {
        Application application = RuntimeEnvironment.getApplication();
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        service.onReceiveMessageData(application, message("{\"targetmethod\":\"4\",\"targetargument\":\"102\",\"storeBookId\":\"5102\",\"title\":\"t\"}"));

        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("bigBookId"));
    }
}
