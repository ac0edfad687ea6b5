/*
 * Switches the download folder to manhuadao under the activity's cacheDir, the second storage root
 * offered in the path dialog, and reports the change.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.tools.PrefsUtil;

class SdCard2PathListener implements View.OnClickListener {


	final ChangePathClickListener parent;
	private final Dialog dialog;

	 
	SdCard2PathListener(ChangePathClickListener parent, Dialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String newPath = parent.activity.cacheDir + "/"
				+ "manhuadao";
		// Only a path that differs from the current one is stored; picking the active location
		// keeps the dialog open and shows a toast.
		if (parent.activity.downloadPath != newPath
				&& !newPath
						.equals(parent.activity.downloadPath)) {
            dialog.dismiss();
			PrefsUtil.putValue(parent.activity,
					"DownloadPath", "path", newPath);
			// The old path is captured before the field is replaced, so the sd1tosd2 message shows
			// where downloads were and where they now go.
			String oldPath = parent.activity.downloadPath;
			String message = String.format(parent.activity
					.getString(R.string.sd1tosd2), oldPath,
					newPath);
			parent.activity.downloadPath = newPath;
			// The result dialog also gets hasDownloadedBooks, letting it treat existing downloads
			// differently.
			parent.activity.showPathResultDialog(message,
					parent.activity.hasDownloadedBooks);
		} else {
			Toast.makeText(parent.activity,
					parent.activity.getString(R.string.changepath_down),
					Toast.LENGTH_SHORT).show();
		}
	}

}
