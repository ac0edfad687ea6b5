/*
 * Holds, in static fields, the state of the book being read: ids, user, paths, the host activity
 * and context, and the config and listener that serve chapters. Each value is a plain static get
 * and set with no checks, so it stays until replaced and is shared by every reader instance. The
 * nested FileManager is created on first request and builds chapter cache paths from the rootDir
 * set here, so setRootDir must run before any path is built.
 */
package com.peltario.txtreaderlib.viewer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.peltario.txtreaderlib.book.core.model.ReaderListener;
import com.peltario.txtreaderlib.viewer.manager.ReaderConfig;

/**
 * The book being read and who serves it: set by the reader screen when it opens, cleared when it
 * closes.
 */
public class ReaderEngine {

    /**
     * The user folder used in cache paths when no uid is set.
     */
    private static final String DEFAULT_USER = "1234";

    private static String bookId;
    private static String bookName;
    private static String chapterId;
    private static String uid;
    private static String filePath;
    private static String rootDir;
    private static Activity activity;
    private static Context context;
    private static ReaderConfig readerConfig;
    private static ReaderListener readerListener;
    private static FileManager fileManager;

    public static String getBookId() {
        return bookId;
    }

    public static void setBookId(String bookId) {
        ReaderEngine.bookId = bookId;
    }

    public static String getBookName() {
        return bookName;
    }

    public static void setBookName(String bookName) {
        ReaderEngine.bookName = bookName;
    }

    /** The id (vid) of the chapter on the screen. */
    public static String getChapterId() {
        return chapterId;
    }

    public static void setChapterId(String chapterId) {
        ReaderEngine.chapterId = chapterId;
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        ReaderEngine.uid = uid;
    }

    public static String getFilePath() {
        return filePath;
    }

    public static void setFilePath(String filePath) {
        ReaderEngine.filePath = filePath;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void setRootDir(String rootDir) {
        ReaderEngine.rootDir = rootDir;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        ReaderEngine.activity = activity;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ReaderEngine.context = context;
    }

    public static ReaderConfig getReaderConfig() {
        return readerConfig;
    }

    public static void setReaderConfig(ReaderConfig readerConfig) {
        ReaderEngine.readerConfig = readerConfig;
    }

    public static ReaderListener getReaderListener() {
        return readerListener;
    }

    public static void setReaderListener(ReaderListener readerListener) {
        ReaderEngine.readerListener = readerListener;
    }

    public static FileManager getFileManager() {
        // Created on first use; after FileManager.release clears it, the next call makes a fresh
        // one.
        if (fileManager == null) {
            fileManager = new FileManager();
        }
        return fileManager;
    }

    /**
     * Where the chapter cache files are: <root>/.Online/<user>/<book>/<book>_<oid>.koc.
     */
    public static class FileManager {

        /**
         * An empty or null uid falls back to DEFAULT_USER. For example, root /r, uid u1, book B
         * and oid 3 give /r/.Online/u1/B/B_3.koc.
         */
        public String getChapterPath(String uid, String bookName, int oid) {
            String user = TextUtils.isEmpty(uid) ? DEFAULT_USER : uid;
            return rootDir + "/.Online/" + user + "/" + bookName + "/" + bookName + "_" + oid + ".koc";
        }

        /**
         * Clears the shared instance rather than this object, so a caller still holding this one
         * can keep using it.
         */
        public void release() {
            fileManager = null;
        }
    }
}
