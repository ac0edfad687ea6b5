/*
 * Moves the path chooser up one folder from the path shown in the text view. It will not go above
 * /mnt, and it only follows a parent that exists as a directory. After moving, it relists that
 * folder and redraws the list.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class ChangePathParentListener implements View.OnClickListener {
	final ChangePathActivity activity;

	ChangePathParentListener(ChangePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String currentPath = activity.pathView.getText().toString();
		// Cuts at the last slash, so "/mnt/sdcard/a" gives "/mnt/sdcard". With no slash there is
		// no parent path to go to.
		int slash = currentPath.lastIndexOf("/");
		if (slash < 0) {
			Toast.makeText(activity, activity.getString(R.string.changepath_notpath), Toast.LENGTH_SHORT).show();
			return;
		}
		String parentPath = currentPath.substring(0,slash);
		File path = new File(parentPath);
		//路径到底了，没有上级路径
		if (parentPath=="/mnt" || "/mnt".equals(parentPath)) {
			// For example, "/mnt/sdcard" gives the parent "/mnt", so this top-level message is
			// shown and the path stays the same.
			Toast.makeText(activity, activity.getString(R.string.changepath_top), Toast.LENGTH_SHORT).show();
		} else {
			// For example, "/mnt/sdcard/a" gives "/mnt/sdcard", which is entered only if it exists
			// as a directory.
			if (path.isDirectory()) {
				activity.currentPath = path.getAbsolutePath();
				activity.pathView.setText(activity.currentPath);
				activity.currentDir = new File(activity.currentPath);
				activity.files = activity.currentDir.listFiles();
				activity.mFileAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity, activity.getString(R.string.changepath_notpath), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
