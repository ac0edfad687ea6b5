package com.android.comicsisland.activity;

import com.android.comicsisland.bean.PartInfoBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing keeps ArrayList<PartInfoBean> available at runtime for Gson list parsing.
 */
class PartInfoTypeToken extends TypeToken<ArrayList<PartInfoBean>> {
    final DownInfoActivity owner;

    PartInfoTypeToken(DownInfoActivity activity) {
        super();
        owner = activity;
    }
}
