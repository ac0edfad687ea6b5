/*
 * Timer task that sends a message with code 1 to the portrait reader's ad handler. This moves the
 * work from the timer thread to that handler's thread.
 */
package com.android.comicsisland.activity;

import android.os.Message;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
  final ComicPortraitViewActivity activity;
  
  RefreshTimerTask(ComicPortraitViewActivity activity) {
    this.activity = activity;
  }
  
  public void run() {
    Message message = new Message();
    message.what = 1;
    this.activity.adHandler.sendMessage(message);
  }
}
