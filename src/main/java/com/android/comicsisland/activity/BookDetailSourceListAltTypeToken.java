/*
 * Gson TypeToken subclass that keeps the full generic type ArrayList<SourceBean>, which erasure
 * would otherwise lose, for parsing a JSON array.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SourceBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BookDetailSourceListAltTypeToken extends TypeToken<ArrayList<SourceBean>> {
    final BookDetailActivity activity;

	BookDetailSourceListAltTypeToken(BookDetailActivity activity) {
		super();
		this.activity = activity;
	}
}
