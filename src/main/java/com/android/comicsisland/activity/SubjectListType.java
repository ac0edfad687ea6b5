/*
 * Gson type token for ArrayList<SubjectBean>, letting ResultSearchActivity deserialize a JSON
 * array into SubjectBean objects.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SubjectBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SubjectListType extends TypeToken<ArrayList<SubjectBean>> {
    /** 外部类 */
    final ResultSearchActivity owner;

    SubjectListType(ResultSearchActivity resultSearchActivity) {
        owner = resultSearchActivity;
    }
}
