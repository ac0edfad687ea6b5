/*
 * Subclassing TypeToken fixes List<SourceReadBean> in the generic superclass, so getType() lets
 * Gson turn a JSON array into that list. It also holds the activity it was created with.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SourceReadBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

// SourceReadBean 列表的 TypeToken
class SourceReadListToken2 extends TypeToken<List<SourceReadBean>> {
    final ComicPortraitViewActivity activity;

    SourceReadListToken2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }
}
