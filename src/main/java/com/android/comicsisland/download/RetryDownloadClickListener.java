/*
 * Positive button of downloadWithNetworkCheck's non-wifi prompt: saves and queues the held chapter
 * list through downloadBooks despite the non-wifi network, then closes the dialog.
 */
package com.android.comicsisland.download;

import android.content.DialogInterface;

import java.util.List;

class RetryDownloadClickListener implements DialogInterface.OnClickListener {
	private final List books;

	RetryDownloadClickListener(DownloadManager downloadManager, List ids) {
		this.downloadManager = downloadManager;
		this.books = ids;
	}

	public void onClick(DialogInterface dialog, int id) {
		this.downloadManager.downloadBooks(this.books);
		dialog.cancel();
	}

	final DownloadManager downloadManager;
}
