/*
 * Gson type token for ArrayList<DiscussBookListBean>, so a JSON array can be parsed into that list
 * despite type erasure.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class DiscussBookListTypeToken extends TypeToken<ArrayList<DiscussBookListBean>> {
    final DiscussBookActivity owner;

    DiscussBookListTypeToken(DiscussBookActivity activity) {
        super();
        owner = activity;
    }
}
