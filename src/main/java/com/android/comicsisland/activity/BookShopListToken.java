/*
 * Gson type token for ArrayList<BookShopBean>, letting a JSON array parse into a typed list of
 * bookshop entries.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BookShopBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BookShopListToken extends TypeToken<ArrayList<BookShopBean>> {
	final BookShopActivity activity;

	BookShopListToken(BookShopActivity activity) {
		this.activity = activity;
	}
}
