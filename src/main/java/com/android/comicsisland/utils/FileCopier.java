package com.android.comicsisland.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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
            InputStream input = new FileInputStream(source);
            OutputStream output = new FileOutputStream(new File(context.getFilesDir(), name));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.close();
            input.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
