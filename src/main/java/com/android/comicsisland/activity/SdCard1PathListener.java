/*
 * Switches the download folder to manhuadao under the primary external storage directory, then
 * reports the move through the activity's result dialog.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.tools.PrefsUtil;

class SdCard1PathListener implements View.OnClickListener {


	final ChangePathClickListener parent;
	private final Dialog dialog;
	 
	SdCard1PathListener(ChangePathClickListener parent, Dialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String newPath = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ "manhuadao";
		// A path equal to the current one is not saved. The dialog stays open and a
		// changepath_down toast is shown instead.
		if (parent.activity.downloadPath != newPath
				&& !newPath
						.equals(parent.activity.downloadPath)) {
            dialog.dismiss();
			// Saved in preference file DownloadPath under key path, the same entry
			// UpdateBigBookTask reads when it caches files.
			PrefsUtil.putValue(parent.activity,
					"DownloadPath", "path", newPath);
			// The old path is read before downloadPath is overwritten, so the sd2tosd1 message can
			// name both the old and the new location.
			String oldPath = parent.activity.downloadPath;
			String message = String.format(parent.activity
					.getString(R.string.sd2tosd1), oldPath,
					newPath);
			parent.activity.downloadPath = newPath;
			parent.activity.showPathResultDialog(message,
					parent.activity.hasDownloadedBooks);
		} else {
			Toast.makeText(parent.activity,
					parent.activity.getString(R.string.changepath_down),
					Toast.LENGTH_SHORT).show();
		}
	}

}
