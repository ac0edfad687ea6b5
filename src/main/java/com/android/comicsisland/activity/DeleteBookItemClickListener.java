/*
 * Item-click listener for the delete-book list; its handler body is empty, so tapping a row
 * triggers no action through this listener.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.AdapterView;

class DeleteBookItemClickListener implements AdapterView.OnItemClickListener {
	final DeleteBookActivity activity;

	DeleteBookItemClickListener(DeleteBookActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

}
