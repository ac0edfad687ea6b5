/*
 * Captures the generic type ArrayList<CommunityDiscussBean> through Gson's TypeToken so JSON can
 * be deserialized into that list type.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.CommunityDiscussBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CommunityDiscussListToken extends TypeToken<ArrayList<CommunityDiscussBean>> {
	final CommunityActivity activity;

	CommunityDiscussListToken(CommunityActivity activity){
		this.activity = activity;
	}
}
