/*
 * Browses into a folder tapped in the path chooser, or shows a not-a-path message naming a tapped
 * file.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

class ChangePathItemClickListener implements AdapterView.OnItemClickListener {
	final ChangePathActivity activity;

	ChangePathItemClickListener(ChangePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the activity's files array, which the list adapter shows.
		if (activity.files[position].isDirectory()) {
			// Entering a folder updates the current path, both path labels and the current
			// directory, then relists the files and redraws the list.
			activity.currentPath = activity.files[position].getAbsolutePath();
			activity.pathView.setText(activity.currentPath);
			activity.fileNameView.setText(activity.currentPath);
			activity.currentDir = new File(activity.currentPath);
			activity.files = activity.currentDir.listFiles();
			activity.mFileAdapter.notifyDataSetChanged();
		}else{
			Toast.makeText(activity, activity.files[position].getName() + activity.getString(R.string.changepath_notpath), Toast.LENGTH_SHORT).show();
		}
		
	}

}
