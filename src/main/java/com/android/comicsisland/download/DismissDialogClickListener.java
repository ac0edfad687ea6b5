/*
 * Negative button of startDownload's non-wifi prompt: only closes the dialog, leaving unfinished
 * chapters unqueued until something else starts them.
 */
package com.android.comicsisland.download;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
	DismissDialogClickListener(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	final DownloadManager downloadManager;
}
