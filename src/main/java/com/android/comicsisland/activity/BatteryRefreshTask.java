/*
 * On each timer tick, sends message code 1 to the landscape reader's handler, so the handler's
 * thread does the work instead of the timer thread.
 */
package com.android.comicsisland.activity;

import android.os.Message;

import java.util.TimerTask;

class BatteryRefreshTask extends TimerTask {
	final ComicLandscapeViewActivity activity;

	BatteryRefreshTask(ComicLandscapeViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		activity.readHandler.sendMessage(msg);
	}

}
