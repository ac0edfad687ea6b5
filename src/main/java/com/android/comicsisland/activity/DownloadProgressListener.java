/*
 * Forwards image-download progress to the reader's progress bar, but only for the image of the
 * page currently shown and only while the loading view is visible.
 */
package com.android.comicsisland.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

class DownloadProgressListener implements ImageLoadingProgressListener {
	final ComicPortraitViewActivity.ReadPagerAdapter owner;

	DownloadProgressListener(ComicPortraitViewActivity.ReadPagerAdapter owner){
		this.owner = owner;
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		int percent = 0;
		if (total != 0) {
			// Integer percent, guarded against a total of 0; for example, 512 of 2048 gives 25,
			// which is then scaled ten times to 250 on the bar.
			percent = (current * 100) / total;
		}
		// Any exception from the checks or the update is printed and swallowed, so this callback
		// itself never throws.
		try {
			if (owner.activity.loadingView3 != null
					&& owner.activity.pagePosition>=0
					&& owner.activity.loadingView3.getVisibility() == View.VISIBLE
					&& owner.activity.pagePosition < owner.pages.size()
					&& imageUri.equals(owner.pages
					.get(owner.activity.pagePosition).imgurl)) {
				owner.activity.pb.setProgress(percent * 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
