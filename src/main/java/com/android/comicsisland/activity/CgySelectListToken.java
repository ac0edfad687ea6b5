/*
 * Gson type token for ArrayList<CgySelectModel>, letting a JSON array parse into a typed tag list.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.CgySelectModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CgySelectListToken extends TypeToken<ArrayList<CgySelectModel>> {
	final CategoryActivity activity;

	CgySelectListToken(CategoryActivity activity) {
		this.activity = activity;
	}
}
