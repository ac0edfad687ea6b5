/*
 * Gson type token for ArrayList<CgySubjectModel>, letting a JSON array parse into a typed subject
 * list.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.CgySubjectModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CgySubjectListToken extends TypeToken<ArrayList<CgySubjectModel>> {
	final CategoryActivity activity;

	CgySubjectListToken(CategoryActivity activity) {
		this.activity = activity;
	}
}
