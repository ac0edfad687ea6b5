/*
 * Downloads an APK from a given URL while showing its progress in a custom notification, then
 * turns that notification into a tap-to-install entry. onStartCommand reads the app name and URL
 * into fields, shows the notification and starts DownloadThread, which calls downloadFile off the
 * main thread. downloadFile writes the stream to FileTypeUtils.APK_FILE and refreshes the shared
 * RemoteViews as bytes arrive. The thread reports the outcome to handler on the main thread, which
 * updates the notification under the same id and stops the service.
 */
package com.android.comicsisland.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.FileSizeUtils;
import com.android.comicsisland.utils.FileTypeUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk到通知栏
 */
@NBSInstrumented
public class NotificationService extends Service {

    private static final String TAG = NotificationService.class.getSimpleName();
    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_RETRIES = 3;

    private static final int MSG_DOWNLOAD_FAIL = 0;
    private static final int MSG_DOWNLOAD_SUCCESS = 1;

    /**
     * This state is shared by onStartCommand, the download thread and the handler. A second start
     * overwrites appName and downUrl.
     */
    private String appName, downUrl;
    private NotificationManager notificationManager;
    private Notification notification;
    private PendingIntent contentIntent;
    private RemoteViews remoteViews;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            appName = intent.getStringExtra("appName");
            downUrl = intent.getStringExtra("downUrl");
            FileTypeUtils.setApkName(appName);
            // Without a ready sd card, nothing is downloaded; the service stops and shows a toast.
            if (FileTypeUtils.isSdcardReady) {
                showDownloadNotification();
                startDownloadThread();
            } else {
                stopSelf();
                ToastUtils.showToast(this, getString(R.string.no_sdcard));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启下载线程
     */
    public void startDownloadThread() {
        new DownloadThread().start();
    }

    /**
     * 显示通知栏
     */
    public void showDownloadNotification() {
        notification = new Notification(R.drawable.icon, getString(R.string.downing) + this.appName, System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the user from dismissing the notification while the download
        // runs. The handler later replaces it with FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
        remoteViews.setImageViewResource(R.id.notificationIcon, R.drawable.icon);
        remoteViews.setTextViewText(R.id.notificationTitle, this.appName + getString(R.string.downing));
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        remoteViews.setTextViewText(R.id.notificationDownloadSize, getString(R.string.undownload));
        remoteViews.setTextViewText(R.id.notificationTotalSize, getString(R.string.unknown_totalsize));
        notification.contentView = remoteViews;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The layout id also serves as the notification id, so every later notify call replaces
        // this one entry.
        notificationManager.notify(R.layout.notification_item, notification);
    }

    /**
     * 下载文件
     *
     * @param apkUrl
     * @param apkFullPath
     * @return
     * @throws Exception
     */
    public long downloadFile(String apkUrl, String apkFullPath) throws Exception {
        int progress = 0, totalSize = 0, downSize = 0, increSize = 0;
        URL url = new URL(apkUrl);
        HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        totalSize = conn.getContentLength();
        // The step between updates is 2% of the total. For 1,000,000 bytes it is 20,000. When
        // getContentLength returns -1 for an unknown length, the step is -2/100, which is 0 in
        // integer division, so every chunk triggers an update.
        increSize = totalSize * 2 / 100; //2%
        // A 404 status aborts before any file is created.
        if (conn.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream is = null;
        OutputStream fos = null;
        try {
        is = conn.getInputStream();
        // Parent directories are created first. The file is opened without append, so an earlier
        // download is overwritten.
        new File(apkFullPath).getParentFile().mkdirs();
        fos = new FileOutputStream(apkFullPath, false);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            downSize += len;
            // An update fires on the first chunk, after at least increSize new bytes, or anywhere
            // in the last increSize bytes. With 1,000,000 total and a 20,000 step, that is about
            // every 20 KB, plus every chunk past 980,000.
            if (progress == 0 || progress == totalSize || downSize - progress >= increSize || totalSize - downSize < increSize) {
                // These RemoteViews changes run on the download thread, and notify posts them.
                remoteViews.setProgressBar(R.id.notificationProgress, totalSize, downSize, false);
                remoteViews.setTextViewText(R.id.notificationDownloadSize, getString(R.string.downloaded) + FileSizeUtils.formatSize(downSize));
                remoteViews.setTextViewText(R.id.notificationTotalSize, getString(R.string.totalsize) + FileSizeUtils.formatSize(totalSize));
                notification.contentView = remoteViews;
                notificationManager.notify(R.layout.notification_item, notification);
                progress = downSize;
            }
        }
        // A stream shorter than the announced length fails the download. With an unknown length of
        // -1, this check cannot fire.
        if (downSize < totalSize) {
            throw new Exception("fail!");
        }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
        return downSize;
    }

    /**
     * An exception and a zero-byte result both become MSG_DOWNLOAD_FAIL; a positive byte count
     * becomes MSG_DOWNLOAD_SUCCESS.
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            long totalSize = 0;
            Message msg = new Message();
            try {
                totalSize = downloadFile(downUrl, FileTypeUtils.APK_FILE.toString());
                if (totalSize > 0) {
                    msg.what = MSG_DOWNLOAD_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    msg.what = MSG_DOWNLOAD_FAIL;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = MSG_DOWNLOAD_FAIL;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 消息处理器
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_FAIL:
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.tickerText = appName + getString(R.string.down_fail);
                    notification.contentIntent = contentIntent;
                    notificationManager.notify(R.layout.notification_item, notification);
                    stopSelf();
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    // The success branch builds an ACTION_VIEW intent for the APK and grants read
                    // permission on its URI, so tapping the notification hands the file to the
                    // package installer.
                    Uri uri = AppUtils.apkUri(NotificationService.this, FileTypeUtils.APK_FILE);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    contentIntent = PendingIntent.getActivity(NotificationService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.tickerText = appName + getString(R.string.down_success);
                    notification.contentIntent = contentIntent;
                    notificationManager.notify(R.layout.notification_item, notification);
                    ToastUtils.showToast(getApplicationContext(), "【" + appName + "】下载完成,请在通知栏点击安装");
                    stopSelf();
                    break;
            }
        }
    };
}
