package com.android.comicsisland.download;

import android.content.DialogInterface;

import java.util.List;

class RetryDownloadClickListener implements DialogInterface.OnClickListener {
	private final List books;

	RetryDownloadClickListener(DownloadManager paramDownloadManager, List ids) {
		this.downloadManager = paramDownloadManager;
		this.books = ids;
	}

	public void onClick(DialogInterface dialog, int id) {
		this.downloadManager.downloadBooks(this.books);
		dialog.cancel();
	}

	final DownloadManager downloadManager;
}
