/*
 * Gson TypeToken subclass that keeps the full generic type ArrayList<SourceBean>, which erasure
 * would otherwise lose, for parsing a JSON array.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SourceBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BookDetailSourceListTypeToken extends TypeToken<ArrayList<SourceBean>> {
    final BookDetailActivity activity;

	BookDetailSourceListTypeToken(BookDetailActivity activity) {
		super();
		this.activity = activity;
	}
}
