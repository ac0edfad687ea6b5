package com.peltario.txtreaderlib.viewer.source;

import com.peltario.txtreaderlib.book.store.model.ChapterList;

/**
 * A book read chapter by chapter (source type 3, the book store): its chapter list and the open chapter.
 */
public interface PagedSource {

    ChapterList getChapterList();

    /** The open chapter's 0-based index. */
    int getChapterIndex();
}
