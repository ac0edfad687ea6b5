package com.android.comicsisland.activity;

import com.android.comicsisland.bean.RecommendBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson reads the ArrayList<RecommendBean> element type of the popularity list from this subclass.
 */
class TopBookListType extends TypeToken<ArrayList<RecommendBean>> {
    /** 外部类 */
    final ResultSearchActivity owner;

    TopBookListType(ResultSearchActivity resultSearchActivity) {
        owner = resultSearchActivity;
    }
}
