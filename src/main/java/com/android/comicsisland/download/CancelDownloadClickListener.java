package com.android.comicsisland.download;

import android.content.DialogInterface;

class CancelDownloadClickListener implements DialogInterface.OnClickListener {
	CancelDownloadClickListener(DownloadManager paramDownloadManager) {
		this.downloadManager = paramDownloadManager;
	}

	public void onClick(DialogInterface dialog, int id) {
		this.downloadManager.resumeUnfinishedTasks();
		dialog.cancel();
	}
	final DownloadManager downloadManager;
}
