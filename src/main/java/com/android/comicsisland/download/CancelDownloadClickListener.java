/*
 * Positive button of the non-wifi prompt in startDownload: queues every unfinished chapter even
 * though the network is not wifi, then closes the dialog.
 */
package com.android.comicsisland.download;

import android.content.DialogInterface;

class CancelDownloadClickListener implements DialogInterface.OnClickListener {
	CancelDownloadClickListener(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	public void onClick(DialogInterface dialog, int id) {
		this.downloadManager.resumeUnfinishedTasks();
		dialog.cancel();
	}
	final DownloadManager downloadManager;
}
