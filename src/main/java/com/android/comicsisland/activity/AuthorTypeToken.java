/*
 * Subclassing Gson's TypeToken keeps the ArrayList<CgyAuthorModel> type at runtime, so JSON can be
 * read into that list.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.CgyAuthorModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class AuthorTypeToken extends TypeToken<ArrayList<CgyAuthorModel>> {
	final AuthorActivity activity;

	AuthorTypeToken(AuthorActivity activity) {
		this.activity = activity;
	}
}
