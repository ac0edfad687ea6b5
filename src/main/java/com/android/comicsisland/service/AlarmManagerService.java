/*
 * Schedules a one-shot wake-up alarm that broadcasts to AlarmReceiver 30 seconds after the service
 * is created; the service does not accept binds and does nothing else.
 */
package com.android.comicsisland.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.comicsisland.broadcast.AlarmReceiver;

public class AlarmManagerService extends Service {

    public AlarmManagerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            AlarmManager aManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // 30秒后发送广播
            int seconds = 30000;
            // The value is added to System.currentTimeMillis, so 30000 counts milliseconds.
            // Reusing request code 0 with the same Intent yields the same PendingIntent, so a
            // later set replaces this alarm.
            aManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds, PendingIntent.getBroadcast(AlarmManagerService.this, 0, new Intent(AlarmManagerService.this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
