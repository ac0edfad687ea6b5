/*
 * Any message posted here, whatever its what value, reloads the books through loadBooks and then
 * refreshes the adapter if one exists.
 */
package com.android.comicsisland.activity;

import android.os.Handler;
import android.os.Message;

class DeleteBookHandler extends Handler {
	final DeleteBookActivity activity;

	DeleteBookHandler(DeleteBookActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.loadBooks();
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
