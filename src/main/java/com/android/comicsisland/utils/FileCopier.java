/*
 * Copies dir/name into the app's private files folder under the same name, returning false when
 * the source is missing or the copy throws.
 */
package com.android.comicsisland.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Copies a file from a folder into the app's own files folder.
 */
public class FileCopier {

    public static boolean copyFile(Context context, String dir, String name) {
        File source = new File(dir, name);
        if (!source.exists()) {
            return false;
        }
        try {
            // The target keeps the source's name, so a file of that name already in the files
            // folder is overwritten.
            CommonUtils.copyStream(new FileInputStream(source), new FileOutputStream(new File(context.getFilesDir(), name)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
