package com.android.comicsisland.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The collected books (MY_COLLECTION rows, MID the book, BIGMID the big book): whether there are any,
 * their read and update times, and removing them.
 */
public class CollectStore {

    private static String firstValue(DatabaseHelper db, String sql, String[] args, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /** Whether any book is collected. */
    public static boolean hasCollection(DatabaseHelper db) {
        return !"0".equals(firstValue(db, "select count(*) from MY_COLLECTION", null, "0"));
    }

    public static boolean hasLocalCollection(DatabaseHelper db) {
        return hasCollection(db);
    }

    public static void deleteCollection(DatabaseHelper db, String bigBookId) {
        db.delete("MY_COLLECTION", "BIGMID = ?", new String[] { bigBookId });
    }

    /** When the big book was last read, "0" when it is not collected. */
    public static String getReadTime(DatabaseHelper db, String bigBookId) {
        return firstValue(db, "select READTIME from MY_COLLECTION where BIGMID = ?", new String[] { bigBookId }, "0");
    }

    /** The book's last update time (seconds), "0" when it is not collected. */
    public static String getUpdateTime(DatabaseHelper db, String bookId) {
        return firstValue(db, "select LASTUPTIME from MY_COLLECTION where MID = ?", new String[] { bookId }, "0");
    }

    /** The number of the latest chapter known for the book, 0 when it is not collected. */
    public static int getChapterCount(DatabaseHelper db, String bookId) {
        try {
            return Integer.parseInt(firstValue(db, "select LASTUPCID from MY_COLLECTION where MID = ?",
                    new String[] { bookId }, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A newer update of the book: its time and the number of new chapters. */
    public static void updateCollection(DatabaseHelper db, String bookId, String updateTime, String newParts) {
        ContentValues values = new ContentValues();
        values.put("LASTUPTIME", updateTime);
        values.put("UPDATEPARTNUM", newParts);
        values.put("UPFLAG", 1);
        db.update("MY_COLLECTION", values, "MID = ?", new String[] { bookId });
    }

    /** Sets the update mark of every collected book. */
    public static void update(DatabaseHelper db, String flag) {
        ContentValues values = new ContentValues();
        values.put("UPFLAG", flag);
        db.update("MY_COLLECTION", values, null, null);
    }
}
