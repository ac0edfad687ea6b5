/*
 * Handler that holds a BaseActivity owner and receives messages on the looper of the thread that
 * created it.
 */
package com.android.comicsisland.activity;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
  final BaseActivity owner;
  
  MessageHandler(BaseActivity owner) {
    this.owner = owner;
  }
  
  public void handleMessage(Message msg) {
    int what = msg.what;
  }
}
