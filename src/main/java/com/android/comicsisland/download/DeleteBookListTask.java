/*
 * Background job started by saveAndDownloadBooks that removes each listed chapter's folder,
 * basePath/MID/CID/, where basePath is the saved download path.
 */
package com.android.comicsisland.download;

import android.content.ContentValues;

import com.android.comicsisland.tools.PrefsUtil;

import java.io.File;
import java.util.List;

class DeleteBookListTask implements Runnable {
	private final List books;

	DeleteBookListTask(DownloadManager downloadManager, List book) {
		this.downloadManager = downloadManager;
		this.books = book;
	}

	public void run() {
		// One try wraps the whole loop, so an exception on any entry ends the run and the later
		// chapters' folders stay on disk.
		try {
			for (int i = 0; i < books.size(); i++) {
				String basePath = PrefsUtil.getValue(downloadManager.context,
						"DownloadPath", "path", "");
				File file = new File(basePath + "/"
						+ ((ContentValues) books.get(i)).getAsString("MID") + "/"
						+ ((ContentValues) books.get(i)).getAsString("CID") + "/");
				PrefsUtil.deleteFile(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final DownloadManager downloadManager;
}
