/*
 * Gson type token for ArrayList<DiscussReplyBean>, so a JSON array can be parsed into that list
 * despite type erasure.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.DiscussReplyBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class DiscussReplyTypeToken extends TypeToken<ArrayList<DiscussReplyBean>> {
    final DiscussItemActivity owner;

    DiscussReplyTypeToken(DiscussItemActivity activity) {
        super();
        owner = activity;
    }
}
