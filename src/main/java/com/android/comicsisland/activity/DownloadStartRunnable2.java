/*
 * Runnable that calls PageDownloader.downloadComicInfo with the reader activity, reading bigBookId
 * and bookId when it runs, not when it is constructed.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.download.PageDownloader;

class DownloadStartRunnable2 implements Runnable {
	final ComicPortraitViewActivity.PartDownloadListener owner;

	DownloadStartRunnable2(ComicPortraitViewActivity.PartDownloadListener owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		PageDownloader.downloadComicInfo(owner.activity, owner.activity.bigBookId, owner.activity.bookId);
	}

}
