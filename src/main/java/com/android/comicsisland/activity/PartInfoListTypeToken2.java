/*
 * A second TypeToken for ArrayList<PartInfoBean> in SourcePartActivity; handed to Gson, it yields
 * the same list type as PartInfoListTypeToken.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.PartInfoBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class PartInfoListTypeToken2 extends
		TypeToken<ArrayList<PartInfoBean>> {

	final SourcePartActivity activity;
	 
	PartInfoListTypeToken2(SourcePartActivity activity) {
		this.activity = activity;
	}
}
