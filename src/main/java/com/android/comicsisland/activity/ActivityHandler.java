package com.android.comicsisland.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Handler of a BaseActivity: what 1 or 2 tells that the apk download failed, so the progress dialog
 * goes away and the user is told.
 */
class ActivityHandler extends Handler {
    final BaseActivity owner;

    ActivityHandler(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 || msg.what == 2) {
            owner.hideProgressDialog();
            Toast.makeText(owner, R.string.down_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
