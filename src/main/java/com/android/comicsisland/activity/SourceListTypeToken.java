/*
 * Captures ArrayList<SourceBean> as a Gson TypeToken so that a JSON array of sources can be parsed
 * into a typed list.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SourceBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

	class SourceListTypeToken extends
			TypeToken<ArrayList<SourceBean>> {

		final UpdataBookActivity activity;
		 
		SourceListTypeToken(UpdataBookActivity activity) {
			this.activity = activity;
		}
	}
