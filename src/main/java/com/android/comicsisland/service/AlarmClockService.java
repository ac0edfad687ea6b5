/*
 * Schedules and cancels a repeating broadcast to AlarmReceiver. Both methods build the same intent
 * (action "repeating", request code 0). As a result, the PendingIntent made in cancelAlarmClock
 * matches the one registered by startAlarmClock, and cancel removes that alarm. Cancelling also
 * removes notification id 101.
 */
package com.android.comicsisland.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.comicsisland.broadcast.AlarmReceiver;

import java.util.Calendar;

public class AlarmClockService {

	private Context context;

	public AlarmClockService(Context context) {
		this.context = context;
	}

	public void startAlarmClock() {
		// 新建Intent，触发一个广播
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("repeating");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		//三天后18点首次触发
		Calendar ca = Calendar.getInstance();     
		// Adds three days to now and then fixes the time at 18:00:00.000; e.g. a call at 09:30 on
		// day 1 first fires at 18:00 on day 4.
		ca.add(Calendar.DAY_OF_MONTH, 3);
		ca.set(Calendar.HOUR_OF_DAY, 18);
		ca.set(Calendar.MINUTE, 0);
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.MILLISECOND, 0);
		
 		// The repeat interval 1000 * 259200 ms is 259200 seconds, exactly three days (3 × 86400).
 		long time = ca.getTimeInMillis();
		// 每三天重复一次
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 1000 * 259200, pIntent);
	}

	/**
	 * 取消闹钟
	 */
	public void cancelAlarmClock() {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("repeating");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
		// Creates the shared NotificationManager if AlarmReceiver has not set it yet, so the
		// cancel below always has a manager to call.
		if(AlarmReceiver.mManager == null) {
			AlarmReceiver.mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		AlarmReceiver.mManager.cancel(101);
	}

}
