package com.peltario.txtreaderlib.book;

import java.io.File;

/**
 * A chapter file path carries the chapter's 0-based index after a '#'.
 */
public class ReaderFileUtil {

    private static final char INDEX_MARK = '#';

    /** The folder the file lies in: for a book's chapter files, the book (see ReaderEngine.FileManager). */
    public String name;
    /** The file, without the chapter index. */
    public String displayName;

    /** The parts of a chapter file path. */
    public static ReaderFileUtil parse(String path) {
        ReaderFileUtil file = new ReaderFileUtil();
        if (path != null) {
            int mark = path.lastIndexOf(INDEX_MARK);
            file.displayName = mark == -1 ? path : path.substring(0, mark);
            file.name = new File(file.displayName).getParent();
        }
        return file;
    }

    /** Whether the path named a file. */
    public boolean isValid() {
        return displayName != null && displayName.length() > 0;
    }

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
