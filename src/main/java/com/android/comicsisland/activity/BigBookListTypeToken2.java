/*
 * Captures the generic type ArrayList<BigBook_BookBean> by subclassing Gson's TypeToken, so a JSON
 * array can be parsed into that exact list type.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BigBook_BookBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BigBookListTypeToken2 extends
		TypeToken<ArrayList<BigBook_BookBean>> {

	final UpdataBookActivity activity;
	 
	BigBookListTypeToken2(UpdataBookActivity activity) {
		this.activity = activity;
	}
}
