/*
 * Gson type token for List<SourceReadBean>; DownloadTask uses its getType() to parse the page list
 * that a chapter fetch returns.
 */
package com.android.comicsisland.download;

import com.android.comicsisland.bean.SourceReadBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SourceReadListToken extends TypeToken<List<SourceReadBean>> {
	SourceReadListToken(DownloadManager.DownloadTask task) {
		this.outerTask = task;
	}

	final DownloadManager.DownloadTask outerTask;
}
