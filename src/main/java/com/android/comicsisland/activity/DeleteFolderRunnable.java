/*
 * Runs CommonUtils.deleteDirectory on the given path; as a Runnable, the delete can run on a
 * background thread.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.utils.CommonUtils;

class DeleteFolderRunnable implements Runnable {
	final DeleteCollectionClickListener parent;
	private final String path;

	DeleteFolderRunnable(DeleteCollectionClickListener parent, String path) {
		this.parent = parent;
		this.path = path;
	}

	@Override
	public void run() {
		CommonUtils.deleteDirectory(path);
	}
}
