/*
 * Runnable that calls PageDownloader.downloadComicInfo for the activity's current bigBookId and
 * bookId. It reaches the activity through the PrestReadClickListener that holds it.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.download.PageDownloader;

class DownloadRunnable implements Runnable {
  final ComicLandscapeViewActivity.PrestReadClickListener holder;
  
  DownloadRunnable(ComicLandscapeViewActivity.PrestReadClickListener listener) {
    this.holder = listener;
  }
  
  public void run() {
    PageDownloader.downloadComicInfo(this.holder.activity, this.holder.activity.bigBookId, this.holder.activity.bookId);
  }
}
