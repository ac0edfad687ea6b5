/*
 * Captures the generic type ArrayList<PartInfoBean> through Gson's TypeToken so JSON can be
 * deserialized into that list type.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.PartInfoBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class PartInfoListToken extends TypeToken<ArrayList<PartInfoBean>> {
	final ComicViewActivity activity;

	PartInfoListToken(ComicViewActivity activity){
		this.activity = activity;
	}
}
