package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.view.Window;

import java.io.File;
import java.util.Locale;

/**
 * The app's version and channel, other apps (installed, launch, install an apk), the window of the
 * dialog-like screens, free space, orientation.
 */
public class AppUtils {

    private static final String GAME_DIR = "/sdcard/manhuadao/gamecenter/";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getChannel(Context context) {
        return ChannelUtils.getChannel(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /** The address an install intent hands on for the apk: through the manifest's FileProvider on Android 7+, where a file address throws. */
    public static Uri apkUri(Context context, File apk) {
        return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.android.comicsisland.activity.takephoto.fileprovider", apk) : Uri.fromFile(apk);
    }

    public static void installApk(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri(context, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** The apk file's name in a download url (the part after the last "/"). */
    public static String getFileName(String url) {
        return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
    }

    /** Whether the apk has been downloaded to the game folder (a path is taken as it is). */
    public static boolean isApkExists(String name) {
        File file = name.startsWith("/") ? new File(name) : new File(GAME_DIR + name);
        return file.exists();
    }

    /** The picture urls of a comma-separated list. */
    public static String[] parseImageUrls(String urls) {
        return urls == null || urls.length() == 0 ? new String[0] : urls.split(",");
    }

    /** Free bytes on external storage. */
    public static long getAvailableSpace() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** A byte count in megabytes ("12.34M"), or gigabytes above 1024M. */
    public static String formatSpaceInfo(long bytes) {
        double mb = bytes / 1024d / 1024d;
        if (mb >= 1024) {
            return String.format(Locale.US, "%.2fG", mb / 1024d);
        }
        return String.format(Locale.US, "%.2fM", mb);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Makes a dialog-like screen as wide as the display. */
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void initActivity(Activity activity) {
        initWindow(activity);
    }
}
