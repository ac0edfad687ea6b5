package com.android.comicsisland.activity;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type token for a circle's pinned posts (ArrayList<DiscussBookListBean>).
 */
class NoticeListTypeToken extends TypeToken<ArrayList<DiscussBookListBean>> {
	final CommunityItemActivity activity;

	NoticeListTypeToken(CommunityItemActivity activity) {
		this.activity = activity;
	}
}
