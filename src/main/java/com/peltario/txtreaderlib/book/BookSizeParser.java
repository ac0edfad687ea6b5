package com.peltario.txtreaderlib.book;

/**
 * A book's size from its book-status field.
 */
public class BookSizeParser {

    public static long parse(int size) {
        return size < 0 ? 0 : size;
    }
}
