package com.peltario.txtreaderlib.book.core.model;

import java.util.List;

/**
 * What the reader asks of the app: the book, chapter lists and contents, and the chapters the
 * reader cannot open by itself (not free and not bought yet).
 */
public interface ReaderListener {

    BookInfo getBookInfo();

    void loadChapters(String uid, BookInfo bookInfo, int oid, boolean isAfter, boolean isAutoBuyFlag, int refreshStatus);

    void loadChapterRange(String uid, BookInfo bookInfo, int oid, boolean isAfter, boolean isAutoBuyFlag, int refreshStatus, boolean isOpenChapter);

    void downloadChapters(String uid, String bookId, String bookName, List<ChapterInfo> chapters);

    byte[] loadChapterContent(ChapterInfo chapter, String url);

    void onChapterSelected(ChapterInfo chapter, boolean isSwitchToAuto);

    void onChapterPreload(ChapterInfo chapter, boolean isSwitchToAuto);
}
