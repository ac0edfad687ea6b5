package com.android.comicsisland.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.viewpager.TouchImageView;

/**
 * Retry button handler for one reader page. It keeps the page position together with that page's
 * image view, retry button, progress text and progress bar. On click it passes these same values
 * back to the adapter's loadPageImage, so the image load for that page runs again.
 */
class ImageRetryClickListener implements View.OnClickListener {
	final ComicPortraitViewActivity.ReadPagerAdapter owner;
	private final int position;
	private final TouchImageView imageView;
	private final Button retryButton;
	private final TextView progressText;
	private final ProgressBar progressBar;

	ImageRetryClickListener(ComicPortraitViewActivity.ReadPagerAdapter owner,
							int position, TouchImageView imageView,
							Button retryButton, TextView progressText,
							ProgressBar progressBar){
		this.owner = owner;
		this.position = position;
		this.imageView = imageView;
		this.retryButton = retryButton;
		this.progressText = progressText;
		this.progressBar = progressBar;
	}

	@Override
	public void onClick(View v) {
		owner.loadPageImage(position, imageView, retryButton, progressText, progressBar);
	}
}
