package com.android.comicsisland.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.comicsisland.tools.PrefsUtil;

/**
 * Started again and again by the alarm the tab screen sets (ServiceAlarmHelper); and the "download only on
 * Wi-Fi" setting ("isWifi" preferences, key "wifi") that the download managers read.
 */
public class PollingService extends Service {

    public static boolean isWifiOnly(Context context) {
        return PrefsUtil.getBoolean(context, "isWifi", "wifi", false);
    }

    public static boolean isWifiDownload(Context context) {
        return isWifiOnly(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
