/*
 * Holds a book's metadata and a list of chapters indexed by position, with null entries for gaps.
 * setChapterCount sizes the list, setChapter fills or grows it, and getChapter returns null when
 * an index is out of range or unfilled.
 */
package com.peltario.txtreaderlib.book.core.model;

import com.peltario.txtreaderlib.book.store.model.ChapterList;

import java.util.ArrayList;
import java.util.List;

/**
 * A book being read and its chapters by index; chapters not yet listed are null.
 */
public class BookInfo implements ChapterList {
    public String bookId;
    public String bookName;
    public String author;
    public String coverUrl;
    public String intro;

    private final List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();

    public ChapterInfo getChapter(int index) {
        return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
    }

    public void setChapter(int index, ChapterInfo chapter) {
        if (index < 0) {
            return;
        }
        // Pads with nulls so a chapter can land past the end; for example, size 2 with index 4
        // adds three nulls and then sets slot 4.
        while (chapters.size() <= index) {
            chapters.add(null);
        }
        chapters.set(index, chapter);
    }

    public int getChapterCount() {
        return chapters.size();
    }

    @Override
    public int getCount() {
        return getChapterCount();
    }

    public void setChapterCount(int count) {
        while (chapters.size() < count) {
            chapters.add(null);
        }
        while (chapters.size() > count) {
            chapters.remove(chapters.size() - 1);
        }
    }
}
