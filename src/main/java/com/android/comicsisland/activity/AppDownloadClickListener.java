/*
 * Dialog button handler that starts an APK download from the owner's
 * versionInfo.androidpackageurl, then dismisses the dialog.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class AppDownloadClickListener implements DialogInterface.OnClickListener {
    final BaseActivity owner;

    AppDownloadClickListener(BaseActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.downloadApk(owner.versionInfo.androidpackageurl);
        dialogInterface.dismiss();
    }
}
