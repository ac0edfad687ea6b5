package com.android.comicsisland.cache;

import android.content.Context;

import com.android.comicsisland.utils.CommonUtils;

import java.io.File;

/**
 * A comic's detail (with its part list), as the book detail API returns it: fetched, and kept as a
 * file in the app's cache, with a backup copy in the download folder for offline reading.
 */
public class BookDetailLoader {

    public static final String DETAIL_URL = "http://api.example/comic/getbookdetail";

    /** Asks the server for the detail of a book; null when the request fails. */
    public static String loadDetail(Context context, String bookId) {
        return CommonUtils.httpGet(DETAIL_URL + "?bookid=" + bookId);
    }

    /** Keeps a detail answer; answers that are not code 200 are not kept. */
    public static void saveDetail(Context context, String bookId, String json) {
        if (json != null && "200".equals(CommonUtils.getJsonValue(json, "code"))) {
            saveCache(context, bookId, json);
        }
    }

    public static void saveBookToc(Context context, String bookId, String json) {
        saveDetail(context, bookId, json);
    }

    public static void saveCache(Context context, String bookId, String json) {
        CommonUtils.writeFile(cacheFolder(context), bookId, json);
    }

    /** The kept detail, or null. */
    public static String readCache(Context context, String bookId) {
        return CommonUtils.readFileToString(new File(cacheFolder(context), bookId + ".txt").getAbsolutePath());
    }

    /** The download folder's copy: "<sd>/manhuadao/<bookId>". */
    public static String getCacheDir(String bookId) {
        return CommonUtils.getSdCardPath() + "/manhuadao/" + bookId;
    }

    public static String getCacheFileName(Context context, String bookId) {
        return bookId + "_detail";
    }

    public static String getBackupCacheDir(String bookId) {
        return CommonUtils.getSdCardPath() + "/manhuadao/backup/" + bookId;
    }

    public static String getBackupCacheFileName(Context context, String bookId) {
        return bookId + "_detail_backup";
    }

    private static String cacheFolder(Context context) {
        return new File(context.getCacheDir(), "bookdetail").getAbsolutePath();
    }
}
