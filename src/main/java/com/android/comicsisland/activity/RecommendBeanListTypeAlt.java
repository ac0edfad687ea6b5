/*
 * Captures ArrayList<RecommendBean> as a Gson type token, the same target as
 * RecommendBeanListType, and keeps a RecommendActivity reference.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.RecommendBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class RecommendBeanListTypeAlt extends TypeToken<ArrayList<RecommendBean>> {
    /** 外部类 */
    final RecommendActivity owner;

    RecommendBeanListTypeAlt(RecommendActivity recommendActivity) {
        owner = recommendActivity;
    }
}
