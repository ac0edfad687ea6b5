/*
 * Gson type token for ArrayList<RecommendBean>, the same type the other recommendation token
 * captures.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.RecommendBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class RecommendListTypeToken extends TypeToken<ArrayList<RecommendBean>>{
	final BookRackActivity activity;

	RecommendListTypeToken(BookRackActivity activity) {
		this.activity = activity;
	}
}
