/*
 * Reacts to package-added broadcasts. When the added package equals TabSelectActivity.packageName
 * and TabSelectActivity.apkName is set, it passes that name and StoragePaths.BASE_DIR to
 * FileCopier.copyFile, then deletes the APK and icon.png from that directory.
 */
package com.android.comicsisland.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.utils.StoragePaths;
import com.android.comicsisland.utils.FileCopier;
import com.android.comicsisland.utils.CommonUtils;

/**
 * 
 * 安装应用广播
 * 
 */

public class PackageInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // A NullPointerException from any step below is caught and dropped, so the receiver
        // returns quietly.
        try{
            if (intent != null && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // The data string of ACTION_PACKAGE_ADDED has the form "package:<name>", so the
                // prefix is added before comparing.
                String pkg = "package:" + TabSelectActivity.packageName;
                if (!TextUtils.isEmpty(pkg) && pkg.equals(intent.getDataString())) {
                    String name = TabSelectActivity.apkName;
                    if (!TextUtils.isEmpty(name)) {
                        FileCopier.copyFile(context, StoragePaths.BASE_DIR, name);
                        // Deletion runs after the copy, so the APK is still present when copyFile
                        // reads it.
                        CommonUtils.deleteFile(StoragePaths.BASE_DIR + "/" + name);
                        CommonUtils.deleteFile(StoragePaths.BASE_DIR + "/icon.png");
                    }
                }
            }
        } catch (NullPointerException e) {
        }

    }
}
