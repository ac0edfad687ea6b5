/*
 * Type token for ArrayList<HistorySearchBean> held by SearchActivity, so Gson can build a
 * correctly typed HistorySearchBean list from JSON.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.HistorySearchBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SearchHistoryListType extends TypeToken<ArrayList<HistorySearchBean>> {
    /** 外部类 */
    final SearchActivity owner;

    SearchHistoryListType(SearchActivity searchActivity) {
        owner = searchActivity;
    }
}
