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

    /** The name a file is shown by: its last path segment without the extension ("/a/b.txt" gives "b"). */
    public static String getDisplayName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
