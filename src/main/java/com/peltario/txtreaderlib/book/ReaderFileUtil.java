package com.peltario.txtreaderlib.book;

/**
 * A chapter file path carries the chapter's 0-based index after a '#'.
 */
public class ReaderFileUtil {

    private static final char INDEX_MARK = '#';

    public static String appendChapterIndex(String path, String index) {
        return path + INDEX_MARK + index;
    }

    /** The index carried by the path, or -1. */
    public static int getChapterIndex(String path) {
        int mark = path == null ? -1 : path.lastIndexOf(INDEX_MARK);
        if (mark == -1) {
            return -1;
        }
        try {
            return Integer.parseInt(path.substring(mark + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
