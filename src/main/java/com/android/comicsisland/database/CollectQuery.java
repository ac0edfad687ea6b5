package com.android.comicsisland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdTocBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;

import java.io.File;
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

    /** Drops the finished download rows of the book whose part folder is gone from the download path. */
    public static void syncDownloadState(Context context, DatabaseHelper db, String bookId) {
        String folder = PrefsUtil.getString(context, "DownloadPath", "path", "") + "/" + bookId;
        for (String partNumber : getDownloadedPartNumbers(db, bookId)) {
            if (hasLocalPart(db, bookId, partNumber) && !new File(folder, partNumber).exists()) {
                db.delete("BOOK_INFO", "MID = ? and CID = ?", new String[] { bookId, partNumber });
            }
        }
    }

    /** The parts of the book that are downloaded or queued (BOOK_INFO rows). */
    public static List<String> getDownloadedPartNumbers(DatabaseHelper db, String bookId) {
        List<String> partNumbers = new ArrayList<String>();
        Cursor cursor = db.rawQuery("select CID from BOOK_INFO where MID = ?", new String[] { bookId });
        try {
            while (cursor.moveToNext()) {
                partNumbers.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return partNumbers;
    }

    /** The place of the book in the download list: its kept one, else after the books kept. */
    public static int getSequence(DatabaseHelper db, String bigBookId) {
        Cursor cursor = db.rawQuery("select POS from DOWNLOAD_INFO where MID = ?", new String[] { bigBookId });
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        cursor = db.rawQuery("select count(*) from DOWNLOAD_INFO", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) + 1 : 1;
        } finally {
            cursor.close();
        }
    }

    /** Keeps the downloaded book (DOWNLOAD_INFO, keyed by the big book) at its place in the list. */
    public static void saveBook(DatabaseHelper db, MhdBookBean book, String sequence) {
        ContentValues values = new ContentValues();
        values.put("POS", sequence);
        values.put("COVERURL", book.cover);
        values.put("MNAME", book.title);
        values.put("CNAME", book.storeBookId);
        if (!db.update("DOWNLOAD_INFO", values, "MID = ?", new String[] { book.bigbook_id })) {
            values.put("MID", book.bigbook_id);
            values.put("CID", 0);
            values.put("TOTAL", 0);
            values.put("STATUS", 0);
            db.insert("DOWNLOAD_INFO", values);
        }
    }

    /** Queues the parts not yet in BOOK_INFO for download (state 1), as the download list reads them. */
    public static void saveParts(DatabaseHelper db, MhdBookBean book, MhdTocBean toc, List<MhdPartBean> parts) {
        List<String> saved = getDownloadedPartNumbers(db, book.storeBookId);
        List<ContentValues> list = new ArrayList<ContentValues>();
        for (MhdPartBean part : parts) {
            if (saved.contains(part.partnumber)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("MID", book.storeBookId);
            values.put("CID", part.partnumber);
            values.put("BIGMID", book.bigbook_id);
            values.put("BIGMNAME", book.title);
            values.put("ICONURL", book.cover);
            values.put("MNAME", book.title);
            values.put("CNAME", part.name);
            values.put("PARTNUM", part.partnumber);
            values.put("CUR_UPDATE_CID", toc != null && toc.bookPartList != null ? toc.bookPartList.size() : parts.size());
            values.put("STATES", 1);
            values.put("CSIZE", part.partsize);
            values.put("CURCSIZE", 0);
            values.put("CURCSIZETXT", 0);
            values.put("PROCESSTYPE", book.progresstype);
            values.put("SOURCEPARTURL", part.link);
            list.add(values);
        }
        if (!list.isEmpty()) {
            db.insertDownloadParts(list);
        }
    }
}
