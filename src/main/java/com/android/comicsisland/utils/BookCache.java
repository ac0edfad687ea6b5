package com.android.comicsisland.utils;

import android.content.Context;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.ReadKeepState;
import com.android.comicsisland.cache.BookDetailLoader;
import com.google.gson.Gson;

import java.io.File;

/**
 * Small per-book files in the app's cache: a book's table of contents, and the chapters the user
 * has read (as the server lists them).
 */
public class BookCache {

    public static String getToc(Context context, String bookId) {
        return CommonUtils.readFileToString(file(context, "toc_" + bookId).getAbsolutePath());
    }

    public static void saveToc(Context context, String bookId, String json) {
        write(context, "toc_" + bookId, json);
    }

    /** The chapter ids the server lists as read after a chapter of the book was committed. */
    public static void saveReadChapter(Context context, String bookId, String partId, String chapterIds) {
        write(context, "read_" + bookId, chapterIds);
    }

    /** One page of the read-chapter list of a book. */
    public static void saveReadChapterList(Context context, String bookId, String pageId, String chapterIds) {
        write(context, "read_" + bookId + "_" + pageId, chapterIds);
    }

    /** The big book of a kept detail ("info" of the answer), or null. */
    public static BigBookBean getBigBook(Context context, String bigBookId) {
        return parseInfo(context, bigBookId, BigBookBean.class);
    }

    /** The source book of a kept detail ("info" of the answer), or null. */
    public static BookPartBean getBookPart(Context context, String bookId) {
        return parseInfo(context, bookId, BookPartBean.class);
    }

    /** The reading-time state kept for a user (ReadPacketUtil), or null. */
    public static ReadKeepState getReadKeepState(Context context, String uid) {
        String json = PrefUtils.getString(context, "read_keep_" + uid);
        try {
            return json == null ? null : new Gson().fromJson(json, ReadKeepState.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveReadKeepState(Context context, String uid, String json) {
        PrefUtils.putString(context, "read_keep_" + uid, json);
    }

    public static boolean isReadPacketReady(Context context) {
        return PrefUtils.getBoolean(context, "read_packet_ready", false);
    }

    public static void setReadPacketReady(Context context, boolean ready) {
        PrefUtils.putBoolean(context, "read_packet_ready", ready);
    }

    private static <T> T parseInfo(Context context, String id, Class<T> type) {
        String json = BookDetailLoader.readCache(context, id);
        String info = json == null ? null : CommonUtils.getJsonValue(json, "info");
        if (info == null) {
            return null;
        }
        try {
            return new Gson().fromJson(info, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static File file(Context context, String name) {
        return new File(new File(context.getCacheDir(), "bookcache"), name);
    }

    private static void write(Context context, String name, String content) {
        if (content != null) {
            CommonUtils.writeFile(new File(context.getCacheDir(), "bookcache").getAbsolutePath(), name, content);
        }
    }
}
