/*
 * Gson type token for List<SourceReadBean>, letting a JSON array parse into a typed source list
 * for the landscape reader.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SourceReadBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SourceReadListToken extends TypeToken<List<SourceReadBean>> {
	final ComicLandscapeViewActivity activity;

	SourceReadListToken(ComicLandscapeViewActivity activity) {
		this.activity = activity;
	}
}
