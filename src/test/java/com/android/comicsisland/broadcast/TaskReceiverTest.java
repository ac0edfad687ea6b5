/*
 * Calls TaskReceiver.onReceive directly while a stub server runs for the whole class, then checks
 * the notification that gets posted. Before each test the stub data is reset and MY_COLLECTION is
 * emptied, and collect then adds one comic with a chosen last-update value. The outcome therefore
 * depends only on that value and the settings switch. Posting is awaited, so waitForNotification
 * idles the main looper between short sleeps until a notification appears.
 */
package com.android.comicsisland.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.comicsisland.activity.MainActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.SoftSettingActivity;
import com.android.comicsisland.database.DatabaseOperator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.Data;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskReceiverTest {
    /**
     * Shared by all tests in the class, the server is started once before them and stopped after
     * them.
     */
    private static StubServer server;
    private Application context;
    private NotificationManager notificationManager;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Resets the stub data so that edits made by an earlier test do not carry over.
        Data.reset();
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        DatabaseOperator database = DatabaseOperator.getInstance(context);
        database.open();
        // Empties the collection so the only collected comic is the one a test adds.
        database.clearTable("MY_COLLECTION");
    }

    /**
     * Inserts one MY_COLLECTION row for the comic id with the given last-update value, and the
     * other columns hold fixed values.
     */
    private void collect(String bookId, String lastUpdate) {
        ContentValues values = new ContentValues();
        values.put("MID", bookId);
        values.put("FIRST", 1);
        values.put("MNAME", "collected");
        values.put("CID", 1);
        values.put("CNAME", "1");
        values.put("CNUM", 1);
        values.put("PROCESSTYPE", "1");
        values.put("LASTUPTIME", lastUpdate);
        DatabaseOperator.getInstance(context).insert("MY_COLLECTION", values);
    }

    private Notification waitForNotification() throws InterruptedException {
        // Runs up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds
        // in all, and stops as soon as any notification is posted.
        for (int i = 0; i < 100 && shadowOf(notificationManager).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one notification must then exist, so none or two fails here.
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
        return shadowOf(notificationManager).getAllNotifications().get(0);
    }

    @Test
    public void theDailyAlarmTellsOfACollectedComicWithNewChapters() throws Exception {
        // With this last-update value the collected comic counts as updated, so the update notice
        // is expected.
        collect("5101", "2026-11-01");
        new TaskReceiver().onReceive(context, new Intent(context, TaskReceiver.class));

        Notification notification = waitForNotification();
        assertEquals(context.getString(R.string.notice_rack_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text must start with the name the stub data gives comic 5101.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(Data.get().find("comics", "bookid", "5101").get("name").getAsString()));
        // Tapping the notice must open MainActivity, and the shadow exposes the intent saved in
        // the PendingIntent.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withTheUpdateNoticeSwitchedOffInSettingsNothingIsPosted() throws Exception {
        collect("5101", "2026-11-01");
        // Clicking updateTipCheck on the settings screen switches the update notice off before the
        // receiver runs.
        Robolectric.buildActivity(SoftSettingActivity.class).setup().get().updateTipCheck.performClick();
        new TaskReceiver().onReceive(context, new Intent(context, TaskReceiver.class));

        // There is no condition to wait for, so the looper is idled for a fixed 20 rounds of 50
        // ms, about one second, before checking that nothing was posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void withoutUpdatesTheAlarmShowsTheMessageOfTheDay() throws Exception {
        // A later last-update value leaves no update to report, so the other notice, with its
        // fixed title, is expected.
        collect("5101", "2027-01-01");
        new TaskReceiver().onReceive(context, new Intent(context, TaskReceiver.class));

        Notification notification = waitForNotification();
        assertEquals("Comics Reader", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
