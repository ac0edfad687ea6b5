package com.android.comicsisland.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Reads text files from the app's assets.
 */
public class AssetUtils {

    /** The asset's text, or an empty text when it is not there. */
    public static String readText(Context context, String name) {
        try {
            InputStream input = context.getAssets().open(name);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            return output.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Copies an asset to a file; whether it worked. */
    public static boolean copyAsset(Context context, String name, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream input = context.getAssets().open(name);
            FileOutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            output.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
