package com.android.comicsisland.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the comic downloads of DownloadManager. A start's "type" extra says what to do: 5 and 6 start (or
 * resume) the queued downloads, 10 deletes the downloads of one book ("MID"), 12 and 13 pause them all.
 * Other types carry work this build does not do in the background; they are ignored.
 */
public class DownloadService extends Service {

    public static final int TYPE_RESUME = 5;
    public static final int TYPE_START = 6;
    public static final int TYPE_DELETE_BOOK = 10;
    public static final int TYPE_PAUSE_TASK = 12;
    public static final int TYPE_PAUSE_ALL = 13;

    /** Starts the queued downloads. */
    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("type", TYPE_START);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        DownloadManager manager = DownloadManager.getInstance(this);
        switch (intent.getIntExtra("type", -1)) {
            case TYPE_RESUME:
            case TYPE_START:
                manager.setStopRequested(false);
                manager.resumeUnfinishedTasks();
                break;
            case TYPE_DELETE_BOOK:
                String mid = intent.getStringExtra("MID");
                if (mid != null) {
                    manager.deleteBook(mid);
                }
                break;
            case TYPE_PAUSE_TASK:
            case TYPE_PAUSE_ALL:
                manager.pauseAll();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }
}
