/*
 * Gson type token for ArrayList<DiscussDetialBean> that lets a JSON array be parsed into that list
 * despite erasure.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.DiscussDetialBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class DiscussListTypeToken extends TypeToken<ArrayList<DiscussDetialBean>> {
    final DiscussActivity owner;

    DiscussListTypeToken(DiscussActivity activity) {
        super();
        owner = activity;
    }
}
