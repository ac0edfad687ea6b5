/*
 * Gson type token for ArrayList<CgyAuthorModel>, letting a JSON array parse into a typed author
 * list.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.CgyAuthorModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CgyAuthorListToken extends TypeToken<ArrayList<CgyAuthorModel>> {
	final CategoryActivity activity;

	CgyAuthorListToken(CategoryActivity activity) {
		this.activity = activity;
	}
}
