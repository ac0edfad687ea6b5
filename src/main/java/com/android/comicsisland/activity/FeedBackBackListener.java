/*
 * Back-button click handler that finishes FeedBackActivity, returning to the screen below it.
 */
package com.android.comicsisland.activity;

import android.view.View;

class FeedBackBackListener implements View.OnClickListener {
    final FeedBackActivity owner;

    FeedBackBackListener(FeedBackActivity owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.finish();
    }
}
