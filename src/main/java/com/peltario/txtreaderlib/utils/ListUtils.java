/*
 * True only for a non-null list that holds at least one element.
 */
package com.peltario.txtreaderlib.utils;

import java.util.List;

/**
 * Checks on lists.
 */
public class ListUtils {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
