/*
 * Gson type token for ArrayList<GetproadBean>, letting a JSON array parse into a typed advert
 * list.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.GetproadBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class GetproadListToken extends TypeToken<ArrayList<GetproadBean>> {
	final BookRackActivity activity;

	GetproadListToken(BookRackActivity activity) {
		this.activity = activity;
	}
}
