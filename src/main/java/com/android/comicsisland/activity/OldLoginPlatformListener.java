package com.android.comicsisland.activity;

import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Result of signing in with a platform on the old sign-in dialog: only a failure (status other
 * than 200) is told.
 */
class OldLoginPlatformListener implements SocializeListeners.SocializeClientListener {
    final LoginDialogOldActivity owner;

    OldLoginPlatformListener(LoginDialogOldActivity loginDialogOldActivity) {
        owner = loginDialogOldActivity;
    }

    public void onStart() {
    }

    public void onComplete(int status, com.umeng.socialize.bean.SocializeEntity entity) {
        if (status != 200) {
            Toast.makeText(owner, R.string.login_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
