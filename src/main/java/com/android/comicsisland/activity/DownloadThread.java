/*
 * Background thread that downloads a file from the given URL through BaseActivity.downloadFile,
 * waits three seconds, hands the file to installApk and then closes the progress dialog.
 */
package com.android.comicsisland.activity;

import android.app.ProgressDialog;
import android.os.Message;

import java.io.File;

/**
 * 下载线程
 */
class DownloadThread extends Thread {
    private final String url;

    private final ProgressDialog dialog;

    /** 外部类 */
    final BaseActivity owner;

    DownloadThread(BaseActivity baseActivity, String url, ProgressDialog dialog) {
        owner = baseActivity;
        this.url = url;
        this.dialog = dialog;
    }

    /**
     * 下载文件
     */
    @Override
    public void run() {
        File file = null;
        try {
            file = owner.downloadFile(url, dialog);
            sleep(3000);// 休眠3秒
            // 安装文件
            owner.installApk(file);
            dialog.dismiss();
        } catch (Exception e) {
            final Message msg = new Message();
            msg.what = 1;
            owner.handler.sendMessage(msg);
            e.printStackTrace();
        }

    }
}
