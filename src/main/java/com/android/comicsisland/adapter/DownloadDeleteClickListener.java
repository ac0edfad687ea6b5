/*
 * Opens the adapter's delete confirmation for the position captured when the row was bound.
 */
package com.android.comicsisland.adapter;

import android.view.View;

class DownloadDeleteClickListener implements View.OnClickListener{
	private final int position;
	final DownloadAdapter3 adapter;
	DownloadDeleteClickListener(DownloadAdapter3 quickAdapter, int position) {
		this.adapter = quickAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {				
		adapter.showDeleteDialog(position);
	}
}
