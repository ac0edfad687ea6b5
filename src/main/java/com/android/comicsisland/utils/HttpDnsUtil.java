package com.android.comicsisland.utils;

/**
 * HTTP DNS (looking hosts up through a web service instead of the system's DNS), switched from the debug
 * screen. With it off, and for hosts it has no answer for, addresses stay as they are.
 */
public class HttpDnsUtil {

    public static boolean enabled = false;

    /** The host's address from HTTP DNS, or null when there is none. */
    public static String resolveHost(String host) {
        return null;
    }

    /** The url with its host replaced by the HTTP DNS address when there is one. */
    public static String resolve(String url, boolean keepHost) {
        return url;
    }

    public static String getRedirectUrl(String url) {
        return url;
    }
}
