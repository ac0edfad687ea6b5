package com.android.comicsisland.download;

import android.content.Context;
import android.content.Intent;

import com.android.comicsisland.bean.GameCenterListBean;

/**
 * Tells the game screens how far a game's apk download has come: the "gamecenter_apk_download" broadcast with the
 * game's id, the bytes saved and the apk's length.
 */
public class DownloadCallback {

	public void onLoading(Context context, GameCenterListBean task) {
		Intent intent = new Intent("gamecenter_apk_download");
		intent.putExtra("id", task.getId());
		intent.putExtra("progress", (int) task.getProgress());
		intent.putExtra("length", (int) task.getFileLength());
		context.sendBroadcast(intent);
	}
}
