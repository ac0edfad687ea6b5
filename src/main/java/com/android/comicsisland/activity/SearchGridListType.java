/*
 * Gson type token describing ArrayList<SearchGridViewBean>, letting SearchActivity parse a JSON
 * array into a list of SearchGridViewBean objects.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SearchGridViewBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SearchGridListType extends TypeToken<ArrayList<SearchGridViewBean>> {
    /** 外部类 */
    final SearchActivity owner;

    SearchGridListType(SearchActivity searchActivity) {
        owner = searchActivity;
    }
}
