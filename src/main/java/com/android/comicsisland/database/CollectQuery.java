package com.android.comicsisland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Questions about the user's collection (MY_COLLECTION, one row per collected book, keyed by MID).
 */
public class CollectQuery {

    /** True when the book with this store id is in the collection. */
    public static boolean hasCollection(DatabaseHelper db, String bookId) {
        Cursor cursor = db.rawQuery("select MID from MY_COLLECTION where MID = ?", new String[] { bookId });
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public static boolean isCollected(DatabaseHelper db, String bookId) {
        return hasCollection(db, bookId);
    }

    /** True when the part of the book was downloaded completely (BOOK_INFO state 7). */
    public static boolean hasLocalPart(DatabaseHelper db, String bookId, String partNumber) {
        Cursor cursor = db.rawQuery("select MID from BOOK_INFO where MID = ? and CID = ? and STATES = 7",
                new String[] { bookId, partNumber });
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The downloaded pages of a part, as local file addresses in page order, or an empty list when
     * the part was not downloaded (looked up under the store id, then the old source id).
     */
    public static List<SourceReadBean> getLocalImages(DatabaseHelper db, Context context, String bookId, String oldBookId,
                                                      String partNumber) {
        List<SourceReadBean> pages = localImages(db, context, bookId, partNumber);
        if (pages.isEmpty() && oldBookId != null) {
            pages = localImages(db, context, oldBookId, partNumber);
        }
        return pages;
    }

    private static List<SourceReadBean> localImages(DatabaseHelper db, Context context, String bookId, String partNumber) {
        List<SourceReadBean> pages = new ArrayList<SourceReadBean>();
        if (!hasLocalPart(db, bookId, partNumber)) {
            return pages;
        }
        String folder = PrefsUtil.getString(context, "DownloadPath", "path", "") + "/" + bookId + "/" + partNumber;
        Cursor cursor = db.rawQuery("select PAGEURL from PAGE_INFO where MID = ? and CID = ? order by PID",
                new String[] { bookId, partNumber });
        try {
            while (cursor.moveToNext()) {
                String url = cursor.getString(0);
                SourceReadBean page = new SourceReadBean();
                page.imgurl = "file://" + folder + "/" + url.substring(url.lastIndexOf('/') + 1);
                pages.add(page);
            }
        } finally {
            cursor.close();
        }
        return pages;
    }

    /** Keeps where the book was left: its history row points at the part and the page. */
    public static void saveReadRecord(DatabaseHelper db, MhdBookBean book, MhdPartBean part, int pageIndex) {
        if (book == null || part == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cid", part.partnumber);
        values.put("cname", part.name);
        values.put("cnum", part.partnumber);
        values.put("clickpid", pageIndex);
        values.put("readtime", CommonUtils.formatDateTime(new Date()));
        if (!db.update("MY_HISTORY", values, "mid=?", new String[] { book.storeBookId })) {
            values.put("mid", book.storeBookId);
            values.put("mname", book.title);
            values.put("bigmid", book.bigbook_id);
            values.put("bigmname", book.title);
            values.put("author", book.author);
            values.put("logourl", book.cover);
            values.put("processtype", book.progresstype);
            db.insert("MY_HISTORY", values);
        }
    }

    /** Moves the collected book's read mark to the part. */
    public static void updateCollectPart(DatabaseHelper db, MhdBookBean book, String partNumber) {
        if (book == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cid", partNumber);
        values.put("readtime", CommonUtils.formatDateTime(new Date()));
        db.update("MY_COLLECTION", values, "mid=?", new String[] { book.storeBookId });
    }
}
