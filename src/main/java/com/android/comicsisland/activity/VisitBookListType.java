/*
 * Gson type token whose target is ArrayList<HistorySearchBean>, not VisitBookModel;
 * ResultSearchActivity can pass it to Gson to get that typed list.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.HistorySearchBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class VisitBookListType extends TypeToken<ArrayList<HistorySearchBean>> {
    /** 外部类 */
    final ResultSearchActivity owner;

    VisitBookListType(ResultSearchActivity resultSearchActivity) {
        owner = resultSearchActivity;
    }
}
