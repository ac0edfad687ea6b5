/*
 * Captures the generic type ArrayList<DeliverBean> through Gson's TypeToken so JSON can be
 * deserialized into that list type.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.DeliverBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class DeliverListToken extends TypeToken<ArrayList<DeliverBean>> {
	final DeliverDetailsActivity activity;

	DeliverListToken(DeliverDetailsActivity activity){
		this.activity = activity;
	}
}
