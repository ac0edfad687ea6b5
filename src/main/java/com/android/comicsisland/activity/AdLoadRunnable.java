/*
 * When run, calls the activity's getRequest for the book ad address with the arguments false and
 * 13, as given.
 */
package com.android.comicsisland.activity;

class AdLoadRunnable implements Runnable {
    final ComicPortraitViewActivity activity;

    AdLoadRunnable(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getRequest("http://ads.example/comic/bookad", false, 13);
    }
}
