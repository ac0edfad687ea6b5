/*
 * Runnable that requests the reader ad data through the activity's getRequest, using request code
 * 13.
 */
package com.android.comicsisland.activity;

class LoadAdRunnable implements Runnable {
  final ComicLandscapeViewActivity activity;
  
  LoadAdRunnable(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void run() {
    this.activity.getRequest("http://api.example/comic/bookad", false, 13);
  }
}
