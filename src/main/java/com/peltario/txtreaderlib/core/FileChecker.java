/*
 * Null-tolerant wrappers over java.io.File: a null path gives false instead of throwing.
 */
package com.peltario.txtreaderlib.core;

import java.io.File;

public class FileChecker {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean mkdirs(String path) {
        return path != null && new File(path).mkdirs();
    }
}
