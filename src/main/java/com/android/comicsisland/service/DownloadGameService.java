package com.android.comicsisland.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.comicsisland.download.DownloadManager;

/**
 * Keeps the app running while game apks download, and hands out the download manager that holds the game tasks.
 */
public class DownloadGameService extends Service {
    private static boolean running = false;

    public static DownloadManager getDownloadManager(Context appContext) {
        if (!running) {
            appContext.startService(new Intent(appContext, DownloadGameService.class));
        }
        return DownloadManager.getInstance(appContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
