/*
 * Another Gson type token for ArrayList<RecommendBean> tied to RecommendActivity; subclassing
 * TypeToken preserves the list's element type at runtime despite erasure.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.RecommendBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class RecommendBeanListTypeSecond extends TypeToken<ArrayList<RecommendBean>> {
    /** 外部类 */
    final RecommendActivity owner;

    RecommendBeanListTypeSecond(RecommendActivity recommendActivity) {
        owner = recommendActivity;
    }
}
