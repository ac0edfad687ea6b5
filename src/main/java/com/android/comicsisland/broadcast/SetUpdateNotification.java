/*
 * Schedules and cancels a daily wakeup broadcast to TaskReceiver through AlarmManager. The static
 * PendingIntent pi is shared state: setAlarm registers the alarm only while pi is null, and
 * delAlarm cancels it and resets pi to null so that a later setAlarm can schedule again.
 */
package com.android.comicsisland.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public class SetUpdateNotification {
	private static SetUpdateNotification instance = null;
 	private static PendingIntent pi;
    /**
     * One day in milliseconds (86,400,000), used as the repeat interval.
     */
    private static final long DAYtime = 1000*60*60*24;
	//单例模式
	public static SetUpdateNotification getInstance(){
		if(instance == null) instance = new SetUpdateNotification();
		return instance;
	}
	public void setAlarm(Context context,boolean isLogin){
			// A non-null pi means an alarm is already set, so repeated calls do not stack alarms.
			if(pi ==null){
			// 1.创建一个指向TaskReceiver的intent
			Intent intent =new Intent(context, TaskReceiver.class);
			// 2.构造pendingintent，通过getbroadcast()
			int requestCode = 0;
			pi =PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// 3.得到AlarmManager，根据上下文
			AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// 4.设置alarm

			long systime = System.currentTimeMillis();
			Calendar setc = Calendar.getInstance();
			// The default Calendar is lenient, so HOUR 14 in the AM half resolves to 14:10 of the
			// current day.
			setc.set(Calendar.AM_PM,Calendar.AM); // 上午
			setc.set(Calendar.HOUR, 14); // 14点
			setc.set(Calendar.MINUTE, 10); // 10分
			setc.set(Calendar.SECOND, 0); // 0秒
			setc.set(Calendar.MILLISECOND,0);
			// If 14:10 today has already passed, the first trigger moves to 14:10 tomorrow.
			if(setc.getTimeInMillis()<systime)
				setc.add(Calendar.DAY_OF_MONTH, 1);//第二天开始
			// The wall-clock gap is added to the boot-based clock that ELAPSED_REALTIME_WAKEUP
			// uses: at 13:00 the gap is 70 minutes, so the trigger is elapsedRealtime plus
			// 4,200,000 ms.
			long triggerAtTime = SystemClock.elapsedRealtime()+setc.getTimeInMillis()-systime;
			Log.d("rrr","==============triggerAtTime11============="+triggerAtTime);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime, DAYtime, pi);
		}
	}
	public static void delAlarm(Context context, boolean  isLogOut){
		AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(pi == null){
			// The same intent and request code 0 give a PendingIntent that matches the scheduled
			// one, so the cancel below still works after the static field was lost.
			pi = PendingIntent.getBroadcast(context, 0, new Intent(context, TaskReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		am.cancel(pi);
		pi=null;
	}
}
