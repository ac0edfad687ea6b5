package com.android.comicsisland.utils;

/**
 * Tells page addresses of downloaded or imported pages from those on the network.
 */
public class UrlCheckUtil {

    /** True for a "file://" address or a plain path. */
    public static boolean isLocal(String url) {
        return url != null && (url.startsWith("file://") || url.startsWith("/"));
    }
}
