/*
 * Posted to the manager's handler by notifyDownloadComplete, so the short completion toast shows
 * on the handler's thread rather than the download thread.
 */
package com.android.comicsisland.download;

import android.widget.Toast;

import com.android.comicsisland.activity.R;

class ShowCompleteToastTask implements Runnable {
	ShowCompleteToastTask(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	public void run() {
		Toast.makeText(this.downloadManager.context,
				downloadManager.context.getString(R.string.down_complate),
				Toast.LENGTH_SHORT).show();
	}

	final DownloadManager downloadManager;
}
