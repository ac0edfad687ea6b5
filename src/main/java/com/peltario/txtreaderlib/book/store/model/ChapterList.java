package com.peltario.txtreaderlib.book.store.model;

/**
 * A book store book's chapters (BookInfo).
 */
public interface ChapterList {

    int getCount();
}
