/*
 * Gson type token for ArrayList<BigBookBean>, which lets the detail fetch task turn the detail
 * JSON array into typed beans.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BigBookBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BigBookDetailListType extends TypeToken<ArrayList<BigBookBean>>
{
    final BookDetailFetchTask task;

    BigBookDetailListType(BookDetailFetchTask task)
    {
        this.task = task;
    }
}
