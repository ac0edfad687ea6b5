/*
 * Dialog button handler that dismisses its dialog and closes the cursor handed to it by the
 * bookshelf long-click listener.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.database.Cursor;

class CloseCursorClickListener implements DialogInterface.OnClickListener {
	final BookRackLongClickListener parent;
	private final Cursor cursor;
	CloseCursorClickListener(BookRackLongClickListener parent, Cursor cursor) {
		this.parent = parent;
		this.cursor = cursor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		cursor.close();
	}	
}
