package com.peltario.txtreaderlib.util;

/**
 * Text checks of the reader module.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
