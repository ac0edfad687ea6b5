/*
 * Keeps the activity's list of selected book MIDs in step with a row's checkbox: checking adds the
 * download's MID, and unchecking removes it from the list and also passes it to the activity's
 * removeMid.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.CheckBox;

import com.android.comicsisland.bean.DownloadBean;

class BookCheckClickListener implements View.OnClickListener {
	final DeleteBookActivity.BookAdapter owner;
	private final DownloadBean download;

	BookCheckClickListener(DeleteBookActivity.BookAdapter owner,
			DownloadBean download){
		this.owner = owner;
		this.download = download;
	}

	@Override
	public void onClick(View v) {
		if (((CheckBox) v).isChecked()) {
			owner.activity.selectedMids.add(download.getMID());
		} else {
			owner.activity.selectedMids.remove(download.getMID());
			owner.activity.removeMid(download.getMID());
		}
	}

}
