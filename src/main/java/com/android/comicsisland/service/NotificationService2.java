/*
 * Downloads an APK from the URL given in the start intent, shows its progress in an ongoing
 * notification, and opens the package installer when the download completes. onStartCommand reads
 * the extras and prepares the target file. If FileTypeUtils reports an SD card, it posts the
 * notification and starts a DownloadThread. downloadFile streams the response to disk and reports
 * progress, completion or failure to the main-thread Handler as messages, and the Handler updates
 * or cancels the notification and stops the service. The notificationManager, notification and
 * remoteViews fields are set by showNotification and reused by the Handler, so showNotification
 * must run before any download message arrives.
 */
package com.android.comicsisland.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.FileSizeUtils;
import com.android.comicsisland.utils.FileTypeUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.prefs.SpUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public class NotificationService2 extends Service {

    private static final String TAG = NotificationService.class
            .getSimpleName();
    private static final int NOTIFICATION_ID = 101;
    /**
     * Static and overwritten on every start: it is passed to FileTypeUtils.prepareFile and also
     * used by the finish handler to rebuild the APK path under /appDownload/.
     */
    public static String appName;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private String downloadUrl;

    private static final int MAX_RETRY = 3;
    private static final int CONNECT_TIMEOUT = 10 * 1000; // 显式的连接超时

    private static final int MSG_DOWNLOAD_FINISHED = 1;//下载完成
    private static final int MSG_PROGRESS = 2;//下载进度
    private static final int MSG_DOWNLOAD_FAILED = -1;//下载失败

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all work, so no notification or download is started for that call.
        if (intent != null) {
            appName = intent.getStringExtra("appName");
            downloadUrl = intent.getStringExtra("downUrl");
            // This must be read before showNotification, which uses it to decide whether to put
            // the app icon into the layout.
            isThirdApk = intent.getBooleanExtra("isThirdApk", false);
            FileTypeUtils.prepareFile(appName);
            if (FileTypeUtils.sdCardAvailable) {
                // The notification is shown before the download thread starts, so the fields the
                // Handler touches exist before the first progress message.
                showNotification();
                startDownload();
            } else {
                stopSelf();
                ToastUtils.show(this, getString(R.string.no_sdcard));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void startDownload() {
        new DownloadThread().start();
    }

    /**
     * Set from the start intent; when true the custom layout keeps its default icon instead of
     * R.drawable.icon.
     */
    private boolean isThirdApk = false;

    /**
     * Builds a notification for API 26+ on the channel that showNotification creates first;
     * setAutoCancel lets a tap dismiss it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String title, String content, int icon){
        return new Notification.Builder(getApplicationContext(), "mhd_notify_id")
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(icon)
                .setAutoCancel(true);
    }
    @TargetApi(Build.VERSION_CODES.O)
    public void showNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26+ a notification posted without an existing channel is not shown, so the
        // channel is created here; creating it again on a later start is allowed by the platform.
        if(Build.VERSION.SDK_INT >= 26){
            NotificationChannel notificationChannel = new NotificationChannel("mhd_notify_id", "mhd_notify_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = buildNotification("版本更新",getString(R.string.downing) + appName, R.drawable.icon).build();
        }else{
            notification = new Notification(R.drawable.icon, getString(R.string.downing) + appName,
                    System.currentTimeMillis());
        }
        // Assigning flags replaces every flag, including the auto-cancel set by the builder, so
        // the notification stays ongoing until the Handler cancels it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_item);
        if (!isThirdApk) {
            remoteViews.setImageViewResource(R.id.notificationIcon,
                    R.drawable.icon);
        }
        remoteViews.setTextViewText(R.id.notificationTitle, appName + getString(R.string.downing));
        // A max of 100 with progress 0 is only a starting state; the first MSG_PROGRESS replaces
        // the max with the byte total.
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        remoteViews.setTextViewText(R.id.notificationDownloadSize,
                getString(R.string.undownload));
        remoteViews.setTextViewText(R.id.notificationTotalSize,
                getString(R.string.unknown_totalsize));
        // contentView swaps in the custom layout, and notifying with the same NOTIFICATION_ID
        // updates the existing entry instead of adding a new one.
        notification.contentView = remoteViews;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * The no-argument Handler binds to the thread that builds the service, the main thread, so
     * messages sent from DownloadThread are handled there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    try {
                        int total = msg.arg1;
                        int downloaded = msg.arg2;
                        // Progress uses raw byte counts: total 5,000,000 with 1,000,000 downloaded
                        // draws the bar at 20%.
                        remoteViews.setProgressBar(R.id.notificationProgress, total, downloaded, false);
                        remoteViews.setTextViewText(R.id.notificationDownloadSize,
                                getString(R.string.downloaded) + FileSizeUtils.formatSize(downloaded));
                        remoteViews.setTextViewText(R.id.notificationTotalSize,
                                getString(R.string.totalsize) + FileSizeUtils.formatSize(total));
                        notification.contentView = remoteViews;
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    } catch (Throwable e) {
                    }
                    break;
                case MSG_DOWNLOAD_FINISHED:
                    try {
                        notificationManager.cancel(NOTIFICATION_ID);
                        // The path is rebuilt from the external storage root and appName, so it
                        // has to name the same file downloadFile wrote into FileTypeUtils.apkDir.
                        String path = Environment.getExternalStorageDirectory() + "/appDownload/" + appName + ".apk";
                        File file = new File(path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri apkUri = FileProvider.getUriForFile(NotificationService2.this, "com.android.comicsisland.activity.takephoto.fileprovider", file);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);
                        SpUtils.put(NotificationService2.this, TabSelectActivity.PREFS_NAME, TabSelectActivity.PREFS_FLAG, false);
                    } catch (Throwable e) {
                    }
                    // This runs even if launching the installer threw, so a finish message always
                    // ends the service.
                    stopSelf();
                    break;
                case MSG_DOWNLOAD_FAILED:
                    try {
                        notificationManager.cancel(NOTIFICATION_ID);
                        ToastUtils.show(getApplicationContext(), "【" + appName + "】下载失败");
                    } catch (Throwable e) {
                    }
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * Keeps the blocking network and file I/O off the main thread. Any exception from
     * downloadFile, including a 404 or a short read, becomes a failure message delivered 500 ms
     * later.
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                downloadFile(downloadUrl, FileTypeUtils.apkDir.toString());
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_FAILED, 500);
            }
        }
    }

    /**
     * Overwrites path with the body of url and returns the number of bytes written. It throws on a
     * 404 and when fewer bytes than Content-Length arrive; progress and completion are reported
     * only through handler.
     */
    public long downloadFile(String url, String path) throws Exception {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(u.openConnection());
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(60 * 1000);
        // getContentLength gives -1 when the server sends no length.
        int total = conn.getContentLength();
        // The reporting step is 2% of the total in integer math: 5,000,000 gives 100,000 bytes,
        // while an unknown length of -1 gives 2*-1/100 = 0, so every chunk passes the first
        // filter.
        int validBytesDistance = 2 * total / 100;
        int lastValidBytes = 0, validBytes = 0;
        long lastNotifyTime = 0;
        // Only 404 is rejected by name; other error statuses make getInputStream throw, which ends
        // in the same failure message.
        if (conn.getResponseCode() == 404) {
            throw new Exception("fail 404 !");
        }
        InputStream is = null;
        OutputStream os = null;
        try {
        is = conn.getInputStream();
        // append=false truncates any earlier file at this path.
        os = new FileOutputStream(path, false);
        byte[] buffer = new byte[1024];
        int ch = -1;
        while ((ch = is.read(buffer)) != -1) {
            os.write(buffer, 0, ch);
            validBytes += ch;
            /* 已读取的数据比前一次回调过来的数据大于指定拐点或者读取完毕时，才回调给客户端 */
            if (!(lastValidBytes == 0 || validBytes == total || validBytes - lastValidBytes >= validBytesDistance || total - validBytes < validBytesDistance)) {
                // Example with step 100,000: the first chunk always passes because lastValidBytes
                // is 0, setting it to 1,024; the next report needs at least 101,024 bytes, or the
                // final 100,000 bytes, or the exact total.
                continue;
            }
            // A chunk that passes the 2% filter is still sent only if 300 ms have passed since the
            // last message, except that the final byte is always reported.
            long now = System.currentTimeMillis();
            /* 每隔至少300ms，或者读取完毕时，才回调一次 */
            if (handler != null && (now - lastNotifyTime >= 300 || validBytes == total)) {
                Message m = handler.obtainMessage();
                m.arg1 = total;
                m.arg2 = validBytes;
                m.what = MSG_PROGRESS;
                handler.sendMessage(m);
                lastNotifyTime = now;
            }
            // This is updated even when the time throttle dropped the message, so the next report
            // again waits a full step.
            lastValidBytes = validBytes;
        }

        // With an unknown length (-1) this check never fails, so the stream is accepted as
        // complete once it ends.
        if (validBytes < total) {
            throw new Exception("fail " + validBytes + " of " + total + " bytes !");
        }
        // Completion is signalled only here, after the length check, with a 1.5 s delay before the
        // Handler cancels the notification and opens the installer.
        if ((validBytes == total || total == -1) && handler != null) {
            handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_FINISHED, 1500);
        }
        } finally {
            //关闭资源
            try {
                // The nested finally blocks make sure the input stream is closed and the
                // connection disconnected even if closing the output throws.
                if (os != null) {
                    os.close();
                }
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } finally {
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
            }
        }
        return validBytes;
    }


    /**
     * Opens the installer for file using the URI from AppUtils.apkUri, then stores PREFS_FLAG as
     * false; any error is logged and swallowed.
     */
    private void installApk(File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(AppUtils.apkUri(this, file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
            SpUtils.put(this, TabSelectActivity.PREFS_NAME, TabSelectActivity.PREFS_FLAG,false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
