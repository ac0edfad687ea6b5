/*
 * Static helpers over a DatabaseHelper for four SQLite tables. Collected books are stored as Gson
 * JSON keyed by BID, chapters as JSON keyed by BID and OID, and reading positions by file URL; an
 * autobuy table is only created here. The CREATE IF NOT EXISTS statements make repeated
 * createTables calls harmless, and hasCollect reaches them through getStoryCollect. Writes look
 * for an existing row before inserting, so saving the same key twice updates the row instead of
 * adding a second one.
 */
package com.android.comicsisland.story.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.google.gson.Gson;
import com.peltario.txtreaderlib.viewer.bookmark.BookUrlInfo;
import com.peltario.txtreaderlib.viewer.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The novel tables: collected novels, their chapter lists, the last reading position of each
 * chapter file and the autobuy settings. Each call first makes the tables where they are missing.
 */
public class StoryCollectDbOperator {

    /**
     * One shared Gson instance serializes and parses every bean in these methods.
     */
    private static final Gson GSON = new Gson();

    public static void createTables(DatabaseHelper dbo) {
        // UPDATETIME is filled with local time only by its default on insert; the update paths
        // here do not change it.
        dbo.execSql("CREATE TABLE IF NOT EXISTS STORY_COLLECT(BID VARCHAR(20) PRIMARY KEY, BN VARCHAR(100), "
                + "JSON TEXT, UPDATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')))");
        dbo.execSql("CREATE TABLE IF NOT EXISTS STORY_CHAPTER(BID VARCHAR(20), OID INTEGER, JSON TEXT, "
                + "PRIMARY KEY(BID, OID))");
        dbo.execSql("CREATE TABLE IF NOT EXISTS STORY_BOOK_URL(URL VARCHAR(1000) PRIMARY KEY, BID VARCHAR(20), "
                + "POSITION INTEGER)");
        dbo.execSql("CREATE TABLE IF NOT EXISTS STORY_AUTO_BUY_NEXT(BOOKID VARCHAR(20), BOOKNAME VARCHAR(100), "
                + "USERID VARCHAR(20), OPENAUTO INTEGER DEFAULT(0), "
                + "CREATEDATE TIMESTAMP DEFAULT(datetime('now', 'localtime')))");
    }

    /**
     * Loads and parses the whole stored JSON just to test whether the row exists.
     */
    public static boolean hasCollect(DatabaseHelper dbo, String bid) {
        return getStoryCollect(dbo, bid) != null;
    }

    public static void insertStoryCollect(DatabaseHelper dbo, StoryBean storyBean) {
        createTables(dbo);
        ContentValues values = new ContentValues();
        values.put("BID", storyBean.bid);
        values.put("BN", storyBean.bn);
        values.put("JSON", GSON.toJson(storyBean));
        // An existing BID row is updated in place, so the primary key is never inserted twice.
        if (hasCollect(dbo, storyBean.bid)) {
            dbo.update("STORY_COLLECT", values, "BID = ?", new String[]{storyBean.bid});
        } else {
            dbo.insert("STORY_COLLECT", values);
        }
    }

    /**
     * Only BN and JSON change; if no row has this BID, nothing happens.
     */
    public static void updateStoryCollect(DatabaseHelper dbo, StoryBean storyBean) {
        createTables(dbo);
        ContentValues values = new ContentValues();
        values.put("BN", storyBean.bn);
        values.put("JSON", GSON.toJson(storyBean));
        dbo.update("STORY_COLLECT", values, "BID = ?", new String[]{storyBean.bid});
    }

    public static void deleteCollectData(DatabaseHelper dbo, String bid) {
        createTables(dbo);
        dbo.delete("STORY_COLLECT", "BID = ?", new String[]{bid});
    }

    public static StoryBean getStoryCollect(DatabaseHelper dbo, String bid) {
        createTables(dbo);
        // String.valueOf turns a null bid into the text "null", which matches only a row stored
        // under that text.
        Cursor cursor = dbo.rawQuery("select JSON from STORY_COLLECT where BID = ?", new String[]{String.valueOf(bid)});
        try {
            // Returns null when there is no row; at most one row can match because BID is the
            // primary key.
            return cursor.moveToFirst() ? GSON.fromJson(cursor.getString(0), StoryBean.class) : null;
        } finally {
            cursor.close();
        }
    }

    /** Keeps the chapters of a book; replace: an already kept chapter is overwritten. */
    public static void insertStoryChapters(DatabaseHelper dbo, List<StoryPartBean> parts, boolean replace) {
        createTables(dbo);
        if (parts == null) {
            return;
        }
        for (StoryPartBean part : parts) {
            // Each chapter is checked with its own query, so a list of n chapters costs n lookups
            // plus the writes.
            String[] key = {String.valueOf(part.getBid()), String.valueOf(part.getOid())};
            Cursor cursor = dbo.rawQuery("select OID from STORY_CHAPTER where BID = ? and OID = ?", key);
            boolean kept = cursor.getCount() > 0;
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("JSON", GSON.toJson(part));
            // New chapters are always inserted; a chapter that is already kept is rewritten only
            // when replace is true and is otherwise left as it is.
            if (!kept) {
                values.put("BID", key[0]);
                values.put("OID", part.getOid());
                dbo.insert("STORY_CHAPTER", values);
            } else if (replace) {
                dbo.update("STORY_CHAPTER", values, "BID = ? and OID = ?", key);
            }
        }
    }

    /** Up to count chapters of a book from order number startOid on, in order. */
    public static List<StoryPartBean> getStoryChaptersListByOID(DatabaseHelper dbo, String bid, int startOid, int count) {
        createTables(dbo);
        List<StoryPartBean> parts = new ArrayList<StoryPartBean>();
        // For example, startOid 10 and count 5 give at most five chapters with OID 10 or higher,
        // sorted by OID; missing OIDs are skipped, not filled.
        Cursor cursor = dbo.rawQuery("select JSON from STORY_CHAPTER where BID = ? and OID >= ? order by OID limit ?",
                new String[]{String.valueOf(bid), String.valueOf(startOid), String.valueOf(count)});
        try {
            while (cursor.moveToNext()) {
                parts.add(GSON.fromJson(cursor.getString(0), StoryPartBean.class));
            }
        } finally {
            cursor.close();
        }
        return parts;
    }

    /**
     * Returns null when the path has no saved row; otherwise it rebuilds the info with a Bookmark
     * at the saved position.
     */
    public static BookUrlInfo getBookUrlByFullPath(DatabaseHelper dbo, String path) {
        createTables(dbo);
        Cursor cursor = dbo.rawQuery("select BID, POSITION from STORY_BOOK_URL where URL = ?", new String[]{path});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookUrlInfo info = new BookUrlInfo(path);
            // saveBookUrl stores BID as text, and it is read back here as a long.
            info.bookId = cursor.getLong(0);
            info.position = cursor.getLong(1);
            info.bookmark = new Bookmark(path, info.position);
            return info;
        } finally {
            cursor.close();
        }
    }

    public static boolean saveBookUrl(DatabaseHelper dbo, BookUrlInfo info) {
        createTables(dbo);
        // Deleting before inserting keeps one row per URL, and the newest position replaces any
        // earlier one.
        dbo.delete("STORY_BOOK_URL", "URL = ?", new String[]{info.url});
        ContentValues values = new ContentValues();
        values.put("URL", info.url);
        values.put("BID", String.valueOf(info.bookId));
        values.put("POSITION", info.position);
        // An insert result of -1 means the write failed and is reported as false.
        return dbo.insert("STORY_BOOK_URL", values) != -1;
    }

    /**
     * Rows are matched by BID, so this removes the saved positions of every file of the book.
     */
    public static boolean deleteBookUrl(DatabaseHelper dbo, String bid) {
        createTables(dbo);
        return dbo.delete("STORY_BOOK_URL", "BID = ?", new String[]{bid});
    }
}
