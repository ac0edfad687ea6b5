package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Result of authorizing a platform on the old sign-in dialog: once authorized (a "uid" came back)
 * the platform's user is asked for; otherwise the user is told it failed.
 */
class OldLoginAuthListener implements SocializeListeners.UMAuthListener {
    final LoginDialogOldActivity owner;

    OldLoginAuthListener(LoginDialogOldActivity loginDialogOldActivity) {
        owner = loginDialogOldActivity;
    }

    public void onCancel(SHARE_MEDIA platform) {
    }

    public void onStart(SHARE_MEDIA platform) {
    }

    public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("uid")) && platform != null) {
            owner.getPlatformUserInfo(platform);
        } else {
            Toast.makeText(owner, R.string.auth_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void onError(com.umeng.socialize.exception.SocializeException error, SHARE_MEDIA platform) {
        Toast.makeText(owner, R.string.auth_error, Toast.LENGTH_SHORT).show();
    }
}
