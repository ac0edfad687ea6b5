package com.peltario.txtreaderlib.util;

/**
 * Text checks of the reader module; the same answers as StringUtil.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return StringUtil.isEmpty(text);
    }
}
