package com.android.comicsisland.common;

import com.android.comicsisland.utils.CommonUtils;

/**
 * MD5 hashes of texts as 32 lower-case hex digits (cache file names, request signatures).
 */
public class HashUtils {

    public static String md5(String text) {
        return CommonUtils.md5(text == null ? new byte[0] : text.getBytes());
    }

    public static String hash(String text) {
        return md5(text);
    }
}
