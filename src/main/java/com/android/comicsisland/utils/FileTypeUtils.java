package com.android.comicsisland.utils;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * File kinds by extension, the update apk's place on the SD card, and small text files.
 */
public class FileTypeUtils {

    public static boolean sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    public static boolean isSdcardReady = sdCardAvailable;
    private static final File APK_FOLDER = new File(Environment.getExternalStorageDirectory(), "manhuadao/apk");
    /** The apk NotificationService2 downloads into and installs (set by prepareFile). */
    public static File apkDir = APK_FOLDER;
    public static File APK_FILE = new File(APK_FOLDER, AppConfig.APK_NAME);

    public static void setApkName(String name) {
        APK_FILE = new File(APK_FOLDER, name);
    }

    /** Makes apkDir the file "<sd card>/appDownload/<name>.apk" (its folder made, an old copy removed). */
    public static void prepareFile(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "appDownload");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        apkDir = new File(folder, name + ".apk");
        if (apkDir.exists()) {
            apkDir.delete();
        }
    }

    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getFileType(File file) {
        return getExtension(file);
    }

    public static boolean isImage(File file) {
        String extension = getExtension(file);
        return "jpg".equals(extension) || "jpeg".equals(extension) || "png".equals(extension)
                || "gif".equals(extension) || "bmp".equals(extension) || "webp".equals(extension);
    }

    public static boolean isImageFile(File file) {
        return isImage(file);
    }

    /** A name usable as a file name: the characters a path cannot hold become "_". */
    public static String toFileName(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String readFile(String dir, String name) {
        return CommonUtils.readFile(new File(dir, name).getAbsolutePath());
    }

    public static void writeFile(String content, String dir, String name) {
        CommonUtils.writeFile(dir, name, content);
    }
}
