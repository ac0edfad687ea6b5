/*
 * Gson type token for ArrayList<VisitBookModel>, giving ResultSearchActivity the full generic type
 * needed to parse JSON into VisitBookModel lists.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.VisitBookModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class VisitBookListTypeAlt extends TypeToken<ArrayList<VisitBookModel>> {
    /** 外部类 */
    final ResultSearchActivity owner;

    VisitBookListTypeAlt(ResultSearchActivity resultSearchActivity) {
        owner = resultSearchActivity;
    }
}
