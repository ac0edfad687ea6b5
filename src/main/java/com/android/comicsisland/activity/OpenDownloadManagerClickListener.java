/*
 * Opens DownloadManagementActivity for one download, passing its MID and name as the MID and NAME
 * extras. FLAG_ACTIVITY_NEW_TASK is added before the adapter's activity starts it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.bean.DownloadBean;

class OpenDownloadManagerClickListener implements View.OnClickListener {
	final DeleteBookActivity.BookAdapter owner;
	private final DownloadBean download;

	OpenDownloadManagerClickListener(DeleteBookActivity.BookAdapter owner,
			DownloadBean download){
		this.owner = owner;
		this.download = download;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.activity,DownloadManagementActivity.class);
		intent.putExtra("MID", download.getMID());
		intent.putExtra("NAME", download.getMNAME());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.activity.startActivity(intent);		
	}
}
