package com.android.comicsisland.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.comicsisland.bean.AutoBuyBookBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The comics whose next parts are bought automatically while reading (AUTO_BUY_NEXT, one row a
 * big book, OPENAUTO 1 when on), and the read position lookup the part list needs.
 */
public class AutoBuyHelper {

    /** True when auto-buy is on for the big book. */
    public static boolean isAutoBuy(DatabaseHelper db, String bigBookId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select OPENAUTO from AUTO_BUY_NEXT where BOOKID = ?", new String[] { String.valueOf(bigBookId) });
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /** Turns auto-buy on or off for the big book, adding its row when missing. */
    public static void setAutoBuy(DatabaseHelper db, boolean autoBuy, String bigBookId, String bookName) {
        if (TextUtils.isEmpty(bigBookId)) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select BOOKID from AUTO_BUY_NEXT where BOOKID = ?", new String[] { bigBookId });
            ContentValues values = new ContentValues();
            values.put("OPENAUTO", autoBuy ? 1 : 0);
            if (cursor.getCount() > 0) {
                db.update("AUTO_BUY_NEXT", values, "BOOKID = ?", new String[] { bigBookId });
            } else {
                values.put("BOOKID", bigBookId);
                values.put("BOOKNAME", bookName);
                db.insert("AUTO_BUY_NEXT", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void updateAutoBuyState(DatabaseHelper db, boolean autoBuy, String bigBookId, String bookName) {
        setAutoBuy(db, autoBuy, bigBookId, bookName);
    }

    /** The auto-buy state to keep for a big book: its current one. */
    public static boolean getAutoBuyId(DatabaseHelper db, String bigBookId) {
        return isAutoBuy(db, bigBookId);
    }

    public static void saveAutoBuy(DatabaseHelper db, boolean autoBuy, String bigBookId, String bookName) {
        setAutoBuy(db, autoBuy, bigBookId, bookName);
    }

    /** Every comic with an auto-buy row, newest first. */
    public static List<AutoBuyBookBean> getAutoBuyBooks(DatabaseHelper db) {
        List<AutoBuyBookBean> books = new ArrayList<AutoBuyBookBean>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select BOOKID, BOOKNAME, OPENAUTO from AUTO_BUY_NEXT order by CREATEDATE desc", null);
            while (cursor.moveToNext()) {
                AutoBuyBookBean book = new AutoBuyBookBean();
                book.bigbookid = cursor.getString(0);
                book.bookname = cursor.getString(1);
                book.OPENAUTO = String.valueOf(cursor.getInt(2));
                books.add(book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /** The part last read of the book (its history row's CID), 0 when it was never read. */
    public static int queryComicId(DatabaseHelper db, String bookId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select CID from MY_HISTORY where MID = ?", new String[] { String.valueOf(bookId) });
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
