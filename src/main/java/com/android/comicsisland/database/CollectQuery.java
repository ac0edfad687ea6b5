package com.android.comicsisland.database;

import android.database.Cursor;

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
}
