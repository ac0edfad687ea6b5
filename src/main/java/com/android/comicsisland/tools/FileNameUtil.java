package com.android.comicsisland.tools;

/**
 * File names taken from addresses.
 */
public class FileNameUtil {

    /** The last path segment of an address ("http://x/a/b.png?v=1" gives "b.png"); "" for null. */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
