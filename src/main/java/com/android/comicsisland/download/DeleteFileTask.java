package com.android.comicsisland.download;

import com.android.comicsisland.tools.PrefsUtil;

import java.io.File;

class DeleteFileTask implements Runnable {
	private final File file;

	DeleteFileTask(DownloadManager paramDownloadManager, File paramFile) {
		this.downloadManager = paramDownloadManager;
		this.file = paramFile;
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
