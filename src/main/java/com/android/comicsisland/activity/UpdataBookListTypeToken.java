/*
 * Gson TypeToken subclass keeping the full generic type ArrayList<BigBookBean>, which erasure
 * would otherwise lose, for parsing a JSON array.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BigBookBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class UpdataBookListTypeToken extends TypeToken<ArrayList<BigBookBean>> {
    final UpdataBookActivity activity;

	UpdataBookListTypeToken(UpdataBookActivity activity) {
		super();
		this.activity = activity;
	}
}
