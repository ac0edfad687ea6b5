/*
 * Subclasses Gson's TypeToken so getType() yields ArrayList<BookShopGridViewBean>, which
 * BookShopListAdapter.addBooks passes to Gson when parsing each row's book JSON.
 */
package com.android.comicsisland.adapter;

import com.android.comicsisland.bean.BookShopGridViewBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 负责json解析
 *
 */
class BookListTypeToken extends TypeToken<ArrayList<BookShopGridViewBean>>{
	final BookShopListAdapter adapter;

	BookListTypeToken(BookShopListAdapter bookshoplistadapter) {
		adapter = bookshoplistadapter;
	}
}
