/*
 * Drives the loading widgets of one page in ComicPortraitViewActivity's ReadPagerAdapter from the
 * image loader's callbacks. On start only the progress bar shows, on failure only the failure text
 * and retry button, and on completion none of them. Completion also tells the activity to release
 * its full-screen loading view.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One portrait page's image: the progress bar shows while it loads, the failure text and retry
 * button when it fails, and the full-screen loading view goes once a page is shown.
 */
class PageLoadListener extends SimpleImageLoadingListener {
    final ComicPortraitViewActivity.ReadPagerAdapter owner;
    private final ProgressBar progressBar;
    private final TextView failText;
    private final Button retryButton;

    PageLoadListener(ComicPortraitViewActivity.ReadPagerAdapter owner, ProgressBar progressBar, TextView failText, Button retryButton) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.failText = failText;
        this.retryButton = retryButton;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
        // Hides the failure widgets on start so a retried page does not keep its old error while
        // it loads again.
        failText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressBar.setVisibility(View.GONE);
        failText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
        failText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        // Runs for every page that finishes loading, including pages loaded after the loading view
        // has already been released.
        owner.activity.releaseLoadingView();
    }
}
