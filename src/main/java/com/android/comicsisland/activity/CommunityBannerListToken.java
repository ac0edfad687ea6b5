/*
 * Captures the generic type ArrayList<BookShopBannerBean> through Gson's TypeToken so JSON can be
 * deserialized into that list type.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CommunityBannerListToken extends TypeToken<ArrayList<BookShopBannerBean>> {
	final CommunityActivity activity;

	CommunityBannerListToken(CommunityActivity activity){
		this.activity = activity;
	}
}
