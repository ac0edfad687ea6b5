/*
 * Both methods build the same PendingIntent from the service class and action, so
 * stopPollingService cancels the alarm that setRepeatingService set for that pair.
 */
package com.android.comicsisland.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service again and again with an alarm, and stops that.
 */
public class ServiceAlarmHelper {

    private static PendingIntent pendingIntent(Context context, Class<?> service, String action) {
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of adding another one;
        // request code 0 is shared by every service and action passed here.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Starts the service every given number of seconds. */
    public static void setRepeatingService(Context context, int seconds, Class<?> service, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device. The first start is due
        // at once, and seconds 600 repeats every 600000 ms.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L,
                pendingIntent(context, service, action));
    }

    public static void stopPollingService(Context context, Class<?> service, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent(context, service, action));
        context.stopService(new Intent(context, service));
    }
}
