/*
 * Gson type token for ArrayList<SubjectBean> that lets a JSON array be parsed into that list
 * despite erasure.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SubjectBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SubjectListTypeToken extends TypeToken<ArrayList<SubjectBean>> {
    final DiscussBookActivity owner;

    SubjectListTypeToken(DiscussBookActivity activity) {
        super();
        owner = activity;
    }
}
