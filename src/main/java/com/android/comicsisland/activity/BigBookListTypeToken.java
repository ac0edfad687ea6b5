/*
 * Gson type token for ArrayList<BigBookBean>; subclassing TypeToken keeps the generic argument
 * available at runtime through getType().
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BigBookBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BigBookListTypeToken extends TypeToken<ArrayList<BigBookBean>> {
  final BookDetailActivity activity;

  BigBookListTypeToken(BookDetailActivity bookDetailActivity) {
    this.activity = bookDetailActivity;
  }
}
