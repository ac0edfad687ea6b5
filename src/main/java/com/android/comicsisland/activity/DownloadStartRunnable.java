/*
 * Work for the thread started after a restore: it starts the download manager for the book rack
 * activity.
 */
package com.android.comicsisland.activity;

import android.os.Looper;

import com.android.comicsisland.download.DownloadManager;

class DownloadStartRunnable implements Runnable {
  final BookInfoRestoreListener task;

  DownloadStartRunnable(BookInfoRestoreListener task) {
    this.task = task;
  }

  @Override
  public void run() {
    // Attaches a Looper to this plain thread; Android throws if a Handler is created on a thread
    // without one.
    Looper.prepare();
    DownloadManager.getInstance(task.activity).startDownload();
  }
}
