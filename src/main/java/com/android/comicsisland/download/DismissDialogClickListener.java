package com.android.comicsisland.download;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
	DismissDialogClickListener(DownloadManager paramDownloadManager) {
		this.downloadManager = paramDownloadManager;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	final DownloadManager downloadManager;
}
