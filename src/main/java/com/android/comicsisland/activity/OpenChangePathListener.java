/*
 * Option in the path dialog that closes the dialog and starts ChangePathActivity so a custom
 * download path can be entered.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class OpenChangePathListener implements View.OnClickListener {


	final ChangePathClickListener parent;
	private final Dialog dialog;
	 
	OpenChangePathListener(
			ChangePathClickListener parent,Dialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        dialog.dismiss();
		Intent intent = new Intent(parent.activity.context,
				ChangePathActivity.class);
		// The new screen receives only an empty path extra and the activity's hasDownloadedBooks
		// flag under the key haveDown.
		intent.putExtra("path","");
		intent.putExtra("haveDown",parent.activity.hasDownloadedBooks);
		parent.activity.startActivity(intent);
	
	}

}
