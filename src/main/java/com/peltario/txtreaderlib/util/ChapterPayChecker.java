package com.peltario.txtreaderlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.story.db.StorageServiceImpl;
import com.peltario.txtreaderlib.book.core.model.BookInfo;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.core.model.ReaderListener;
import com.peltario.txtreaderlib.viewer.ReaderEngine;

import java.io.File;

/**
 * Whether a chapter may be read: it is free, or it was bought and is kept in a cache file written
 * for this user.
 */
public class ChapterPayChecker {

    /** oid is the chapter's 1-based order number. */
    public static boolean isChapterAvailable(Context context, String uid, String bookName, String bookId, int oid) {
        ReaderListener listener = ReaderEngine.getReaderListener();
        BookInfo book = listener == null ? null : listener.getBookInfo();
        ChapterInfo chapter = book == null ? null : book.getChapter(oid - 1);
        if (chapter != null && chapter.isFree()) {
            return true;
        }
        String token = TextUtils.isEmpty(uid) ? StorageServiceImpl.defaultUserName : uid;
        return StorageServiceImpl.readChapter(uid, bookName, token, oid - 1) != null;
    }

    /** The chapter with 0-based index oid from a cache file written for token, or null. */
    public static ChapterInfo readChapter(File file, String token, int oid) {
        return StorageServiceImpl.getResourceItem(file, token, oid);
    }
}
