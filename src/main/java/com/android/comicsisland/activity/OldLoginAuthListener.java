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

    public void b(com.umeng.socialize.bean.g platform) {
    }

    public void a(com.umeng.socialize.bean.g platform) {
    }

    public void a(Bundle bundle, com.umeng.socialize.bean.g platform) {
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("uid")) && platform instanceof SHARE_MEDIA) {
            owner.getPlatformUserInfo((SHARE_MEDIA) platform);
        } else {
            Toast.makeText(owner, R.string.auth_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void a(com.umeng.socialize.a.a_2 error, com.umeng.socialize.bean.g platform) {
        Toast.makeText(owner, R.string.auth_error, Toast.LENGTH_SHORT).show();
    }
}
