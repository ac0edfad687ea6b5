/*
 * Captures the generic type ArrayList<BookRackDiscussBean> through Gson's TypeToken so JSON can be
 * deserialized into that list type.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BookRackDiscussBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BookRackDiscussListToken extends TypeToken<ArrayList<BookRackDiscussBean>> {
	final CommunityActivity activity;

	BookRackDiscussListToken(CommunityActivity activity){
		this.activity = activity;
	}
}
