/*
 * Runnable that deleteChapter starts on its own thread to remove one chapter folder off the
 * caller's thread; any exception is only printed.
 */
package com.android.comicsisland.download;

import com.android.comicsisland.tools.PrefsUtil;

import java.io.File;

class DeleteDirectoryTask implements Runnable {
	private final File file;

	DeleteDirectoryTask(DownloadManager downloadManager, File file) {
		this.downloadManager = downloadManager;
		this.file = file;
	}

	public void run() {
		try {
			PrefsUtil.deleteFile(this.file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final DownloadManager downloadManager;
}
