/*
 * Negative button of the non-wifi prompt in downloadWithNetworkCheck: closes the dialog and hands
 * the declined chapter list to updateBookStates instead of downloading it.
 */
package com.android.comicsisland.download;

import android.content.DialogInterface;

import java.util.List;

class CancelAndRemoveClickListener implements DialogInterface.OnClickListener {
	private final List books;

	CancelAndRemoveClickListener(DownloadManager downloadManager,
			List ids) {
		this.downloadManager = downloadManager;
		this.books = ids;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		this.downloadManager.database.updateBookStates(this.books);
	}

	final DownloadManager downloadManager;
}
