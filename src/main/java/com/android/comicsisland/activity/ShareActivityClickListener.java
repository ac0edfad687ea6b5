/*
 * Handles the share button of a result dialog. Every click broadcasts com.action.webviewactivity.
 * The first click builds an ActivityShare request URL from the user id, a key cut from the saved
 * rotateArgs and a timestamp passed through LibFuns.EncryptStr, then runs the request on a new
 * thread. Later clicks finish the activity.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.android.comicsisland.helper.AppState;
import com.encryptDecrypt.LibFuns;

import java.text.SimpleDateFormat;
import java.util.Date;

class ShareActivityClickListener implements View.OnClickListener {
	final DialogResultActivity activity;

	ShareActivityClickListener(DialogResultActivity activity){
		this.activity = activity;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// broadcast to the web view activity
		Intent intent = new Intent("com.action.webviewactivity");
		activity.sendBroadcast(intent);
		if (activity.retryCount != 0) {
			activity.finish();
		} else {
			activity.retryCount++;
			String userId = AppState.userInfo.uid;
			String rotateArgs = activity.getPreferenceString("rotateArgs", "");
			// The key is the text starting five characters after the last '&': in a=1&key=xyz the
			// last '&' is at 3, so the key starts at 8 and is xyz. Math.min keeps that start
			// within the string.
			String key = rotateArgs.substring(Math.min(rotateArgs.lastIndexOf("&") + 5, rotateArgs.length()));
			long currentTime = System.currentTimeMillis();
			Date date = new Date(currentTime);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String format = sf.format(date);
			String secretStr = LibFuns.EncryptStr(format);
			System.out
					.println("DialogResultActivity=========url=============="
							+ activity.url);
			String finalUrl = activity.url
					+ "/handler.ashx?action=ActivityShare&userId=" + userId
					+ "&key=" + key + "&sharetime=" + secretStr;
			// Only spaces are percent-encoded; every other character in the URL is left as it is.
			finalUrl = finalUrl.replace(" ", "%20");
			Thread t = new Thread(new UrlRequestRunnable(this, finalUrl));
			t.start();
		}
	}

}
