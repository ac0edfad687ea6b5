/*
 * Captures the generic type List<BookShopBannerBean> through Gson's TypeToken so JSON can be
 * deserialized into that list type.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class BannerListToken extends TypeToken<List<BookShopBannerBean>> {
	final ComicPortraitViewActivity activity;

	BannerListToken(ComicPortraitViewActivity activity){
		this.activity = activity;

	}
}
