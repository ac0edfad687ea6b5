package com.peltario.txtreaderlib.core.book.model;

/**
 * Header of a chapter cache file: whose it is, the book and the chapters it holds.
 */
public class KocHeader {
    public String token;
    public int[] chapterIds;
    public String bookId;
    public long count;

    /** Whether the file was written for this token and holds chapter oid. */
    public boolean isValid(String ensureToken, int oid) {
        if (token == null || !token.equals(ensureToken) || chapterIds == null) {
            return false;
        }
        for (int id : chapterIds) {
            if (id == oid) {
                return true;
            }
        }
        return false;
    }
}
