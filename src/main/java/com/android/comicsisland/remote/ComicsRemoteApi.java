package com.android.comicsisland.remote;

import android.content.Context;

import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;

/**
 * Fetches a comic's details and its sources from the server by big book id. Both calls block, so
 * they run off the main thread.
 */
public class ComicsRemoteApi {

    public static String getComicDetail(Context context, String bigBookId) {
        return CommonUtils.httpGet(AppConfig.BASE_URL + AppConfig.BIG_BOOK_URL + "?bigbookid=" + bigBookId);
    }

    public static String getComicSource(Context context, String bigBookId) {
        return CommonUtils.httpGet(AppConfig.BASE_URL + AppConfig.URL_COMICS_SOURCE + "?bigbookid=" + bigBookId);
    }
}
