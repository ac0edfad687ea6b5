/*
 * Registers three repeating wall-clock alarms, at 20:00, 20:30 and 21:20 each day, that broadcast
 * to TaskReceiver, and can cancel them again. The static alarmIntent works as a guard shared by
 * every instance: scheduleAlarms does nothing while it is set, and cancelAlarms or release clear
 * it so that a later call registers the alarms again. The singleton from getInstance is built
 * without a context and schedules nothing until scheduleAlarms is called on it.
 */
package com.android.comicsisland.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmScheduler {

	/**
	 * Created lazily by getInstance; the context constructor does not set it.
	 */
	private static AlarmScheduler instance=null;
	/**
	 * Non-null means the alarms were already registered in this process; only the request-code-0
	 * intent is kept here.
	 */
	private static PendingIntent alarmIntent;

	/**
	 * Called only by getInstance, so the shared instance starts with no alarms scheduled.
	 */
	private AlarmScheduler() {
	}

	/** Schedules the daily alarms (see scheduleAlarms) for context. */
	public AlarmScheduler(Context context) {
		scheduleAlarms(context, true);
	}

	/**
	 * Returns the shared instance, creating it on the first call; callers must still call
	 * scheduleAlarms on it to register anything.
	 */
	public static AlarmScheduler getInstance() {
		if (instance == null) {
			instance = new AlarmScheduler();
		}

		return instance;
	}

	/**
	 * Each alarm is computed the same way: today's date at a fixed hour and minute, moved one day
	 * ahead if that moment has passed, then repeated every INTERVAL_DAY with RTC_WAKEUP so it
	 * fires even while the device sleeps.
	 */
	public void scheduleAlarms(Context context, boolean wakeup){
		if(alarmIntent != null){
			return;
		}
		Intent intent = new Intent(context, TaskReceiver.class);
		// Request codes 0, 2 and 3 make three distinct PendingIntents for the same receiver
		// intent; with one shared code, each setRepeating would replace the alarm before it.
		// cancelAlarms must use the same codes to match them.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		PendingIntent alarmIntent2 = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		PendingIntent alarmIntent3 = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY is set after this, so its 24-hour value decides the time.
		calendar.set(Calendar.AM_PM, Calendar.PM);
		calendar.set(Calendar.HOUR_OF_DAY,20);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long timeInMillis = calendar.getTimeInMillis();
		// 在现在时间之前的的话就发送在明天
		if (timeInMillis < System.currentTimeMillis()) {
			// Calendar is lenient, so day + 1 rolls over month and year ends: 31 December becomes
			// 1 January. Example: at 20:10 the 20:00 alarm moves to tomorrow at 20:00, while the
			// 20:30 alarm stays today.
			int date = calendar.get(Calendar.DATE)+1;
			calendar.set(Calendar.DATE, date);
			timeInMillis = calendar.getTimeInMillis();
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntent);
		
		Calendar calendar1 = Calendar.getInstance();
		calendar1.set(Calendar.AM_PM, Calendar.PM);
		calendar1.set(Calendar.HOUR_OF_DAY,20);
		calendar1.set(Calendar.MINUTE, 30);
		calendar1.set(Calendar.SECOND, 0);
		calendar1.set(Calendar.MILLISECOND, 0);
		long timeInMillis1 = calendar1.getTimeInMillis();
		// 在现在时间之前的的话就发送在明天
		if (timeInMillis1 < System.currentTimeMillis()) {
			int date = calendar1.get(Calendar.DATE)+1;
			calendar1.set(Calendar.DATE, date);
			timeInMillis1 = calendar1.getTimeInMillis();
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis1, AlarmManager.INTERVAL_DAY, alarmIntent2);
		
		Calendar calendar2 = Calendar.getInstance();
		calendar2.set(Calendar.AM_PM, Calendar.PM);
		calendar2.set(Calendar.HOUR_OF_DAY,21);
		calendar2.set(Calendar.MINUTE, 20);
		calendar2.set(Calendar.SECOND, 0);
		calendar2.set(Calendar.MILLISECOND, 0);
		long timeInMillis2 = calendar2.getTimeInMillis();
		// 在现在时间之前的的话就发送在明天
		if (timeInMillis2 < System.currentTimeMillis()) {
			int date = calendar2.get(Calendar.DATE)+1;
			calendar2.set(Calendar.DATE, date);
			timeInMillis2 = calendar2.getTimeInMillis();
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis2, AlarmManager.INTERVAL_DAY, alarmIntent3);
		
		// Logs the first trigger time of each alarm, after any move to the next day.
		Log.i("rrr", "===triggerAtTime===="+calendar.getTime()+"=====triggerAtTime1=="+calendar1.getTime()+"=====triggerAtTime2===="+calendar2.getTime());
	}
	
	
	/**
	 * Cancels the three alarms (request codes 0, 2 and 3). Clearing alarmIntent lets scheduleAlarms
	 * run again.
	 */
	public static void cancelAlarms(Context context, boolean wakeup) {
		// The rebuilt PendingIntents match the scheduled ones only because the intent targets the
		// same receiver class with the same codes; a change to the Intent in scheduleAlarms must
		// be made here too.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, TaskReceiver.class);
		alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		alarmManager.cancel(PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		alarmManager.cancel(PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		alarmIntent = null;
	}

	/**
	 * Lets go of the scheduled alarms when the app exits; they stay set, and the next start
	 * schedules them afresh.
	 */
	public void release() {
		alarmIntent = null;
	}
}
