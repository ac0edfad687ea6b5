package com.android.comicsisland.tools;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.prefs.SpUtils;

import java.io.File;

/**
 * Values kept in a named SharedPreferences file (SpUtils, under the names these callers use), and the file
 * work of the download folder that the "DownloadPath" file names.
 */
public class PrefsUtil extends SpUtils {

    public static String getPreferenceString(Context context, String name, String key, String defaultValue) {
        return getString(context, name, key, defaultValue);
    }

    public static boolean getValue(Context context, String name, String key, boolean defaultValue) {
        return getBoolean(context, name, key, defaultValue);
    }

    public static void putValue(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        put(context, name, key, value);
    }

    public static void putValue(Context context, String name, String key, boolean value) {
        putBoolean(context, name, key, value);
    }

    public static void deleteDir(File dir) {
        deleteFile(dir);
    }

    public static void deleteDirectory(File dir) {
        deleteFile(dir);
    }

    /**
     * Makes newPath the download folder. Mode 1 (confirm) also moves what was downloaded under oldPath there
     * when there are downloads (newPath itself, when it lies there, stays); if any of it cannot be moved (another
     * volume, a name already taken there), the download folder stays oldPath and a toast says so, the screen left
     * open. Otherwise both modes then close the screen.
     */
    public static void transferFile(Activity activity, String newPath, String oldPath, int mode, boolean haveDown) {
        File target = new File(newPath);
        if (!target.exists()) {
            target.mkdirs();
        }
        boolean moved = true;
        if (mode == 1 && haveDown && oldPath != null && !oldPath.equals(newPath)) {
            File[] children = new File(oldPath).listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.equals(target) && !child.renameTo(new File(target, child.getName()))) {
                        moved = false;
                    }
                }
            }
        }
        if (!moved) {
            Toast.makeText(activity, activity.getString(R.string.changepath_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        putString(activity, "DownloadPath", "path", newPath);
        activity.finish();
    }
}
