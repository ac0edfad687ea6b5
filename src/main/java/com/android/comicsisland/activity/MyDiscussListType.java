/*
 * Gson TypeToken subclass that captures the generic type ArrayList<MyDiscussBean>, which erasure
 * would otherwise lose, for deserialising lists of discussion beans.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.MyDiscussBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class MyDiscussListType extends TypeToken<ArrayList<MyDiscussBean>> {
    final MyDiscussActivity owner;

    MyDiscussListType(MyDiscussActivity MyDiscussActivity) {
        owner = MyDiscussActivity;
    }
}
