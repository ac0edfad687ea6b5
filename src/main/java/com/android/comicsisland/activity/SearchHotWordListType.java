/*
 * Gson type token for ArrayList<HotWordBean>, giving SearchActivity a runtime-visible generic type
 * when parsing JSON into HotWordBean lists.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.HotWordBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SearchHotWordListType extends TypeToken<ArrayList<HotWordBean>> {
    /** 外部类 */
    final SearchActivity owner;

    SearchHotWordListType(SearchActivity searchActivity) {
        owner = searchActivity;
    }
}
