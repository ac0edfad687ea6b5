package com.peltario.txtreaderlib.viewer.manager;

import com.peltario.txtreaderlib.book.core.model.ChapterInfo;

/**
 * What the app tells the reader about where a chapter's content is.
 */
public interface ReaderConfig {

    /** The address of a chapter's content. */
    String getChapterUrl(String bookId, ChapterInfo chapter);
}
