package com.peltario.txtreaderlib.viewer.bookmark;

/**
 * A reading position in a book file.
 */
public class Bookmark {
    public String path;
    public long position;

    public Bookmark(String path, long position) {
        this.path = path;
        this.position = position;
    }
}
