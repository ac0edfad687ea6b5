/*
 * Gson type token for ArrayList<BookShopBannerBean>, letting a JSON array parse into a typed list
 * of bookshop banners.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BookShopBannerListToken extends TypeToken<ArrayList<BookShopBannerBean>> {
	final BookShopActivity activity;

	BookShopBannerListToken(BookShopActivity activity) {
		this.activity = activity;
	}
}
