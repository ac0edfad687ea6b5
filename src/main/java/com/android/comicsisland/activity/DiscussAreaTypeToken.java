/*
 * Gson type token for ArrayList<DiscussDetialBean>, so a JSON array can be parsed into that list
 * despite type erasure.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.DiscussDetialBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class DiscussAreaTypeToken extends TypeToken<ArrayList<DiscussDetialBean>> {
    final DiscussAreaActivity owner;

    DiscussAreaTypeToken(DiscussAreaActivity activity) {
        super();
        owner = activity;
    }
}
