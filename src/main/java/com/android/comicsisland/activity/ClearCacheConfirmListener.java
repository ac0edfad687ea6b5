package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.android.comicsisland.executor.TaskExecutor;
import com.android.comicsisland.tools.PrefsUtil;

import java.io.File;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {


	final ClearCacheClickListener parent;

	 
	ClearCacheConfirmListener(ClearCacheClickListener parent) {
		this.parent = parent;
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		parent.activity
				.showLoadingView(parent.activity.getString(R.string.cleaning_cache));
		// The deletions run on the shared background thread; an exception stops the remaining
		// ones, yet the finally block still hides the loading view and shows the cleaned toast,
		// back on the UI thread.
		TaskExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Clears, in this order: a fixed sdcard path, the internal cache, the external cache
					// and a folder under external storage.
					PrefsUtil.deleteDir(new File("/mnt/sdcard/ComicCache/"));
					PrefsUtil.deleteDir(parent.activity.getCacheDir());
					PrefsUtil
							.deleteDir(parent.activity.getExternalCacheDir());
					PrefsUtil.deleteDir(new File(Environment
							.getExternalStorageDirectory() + "/VisitActivity/cache"));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					parent.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.activity. dismissLoadingView();
							Toast.makeText(parent.activity,
									parent.activity.getString(R.string.cleaned_cache),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

}
