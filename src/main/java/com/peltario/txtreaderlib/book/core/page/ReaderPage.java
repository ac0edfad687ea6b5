package com.peltario.txtreaderlib.book.core.page;

import com.peltario.txtreaderlib.book.core.model.BookInfo;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;

import java.util.List;

/**
 * One screen of a chapter: its lines of text and where it starts in the chapter's text.
 */
public class ReaderPage {

    private final BookInfo bookInfo;
    private final ChapterInfo chapter;
    private final List<String> lines;
    private final int startOffset;
    private final boolean end;

    public ReaderPage(BookInfo bookInfo, ChapterInfo chapter, List<String> lines, int startOffset, boolean end) {
        this.bookInfo = bookInfo;
        this.chapter = chapter;
        this.lines = lines;
        this.startOffset = startOffset;
        this.end = end;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public ChapterInfo getChapter() {
        return chapter;
    }

    public List<String> getLines() {
        return lines;
    }

    public int getStartOffset() {
        return startOffset;
    }

    /** Whether this is the last page of the book's last chapter. */
    public boolean isEnd() {
        return end;
    }
}
