/*
 * Gson type token for a list of banner beans, so JSON can be parsed into List<BookShopBannerBean>
 * with its generic type kept.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class BannerListTypeToken extends TypeToken<List<BookShopBannerBean>> {
  final ComicLandscapeViewActivity activity;
  
  BannerListTypeToken(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
}
