package com.android.comicsisland.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Reads text files from the app's assets.
 */
public class AssetUtils {

    /** The asset's text, or an empty text when it is not there. */
    public static String readText(Context context, String name) {
        try {
            return CommonUtils.readStream(context.getAssets().open(name));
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
            CommonUtils.copyStream(context.getAssets().open(name), new FileOutputStream(file));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
