/*
 * Receives the result of a third-party authorization through the Umeng socialize callbacks during
 * login. A completed authorization with a non-empty uid stores the platform name under the
 * preference key login_platform and continues with loginWithPlatform. A missing bundle or uid, or
 * an error, shows a failure toast, while the start and cancel callbacks do nothing.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

class LoginAuthListener implements SocializeListeners.UMAuthListener {
    final LoginDialogActivity owner;

    LoginAuthListener(LoginDialogActivity owner) {
        this.owner = owner;
    }

    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {}

    public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {}

    public void onComplete(Bundle bundle, com.umeng.socialize.bean.SHARE_MEDIA platform) {
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("uid"))) {
            owner.putPreferenceString("login_platform", platform.toString());
            owner.loginWithPlatform(platform);
        } else {
            Toast.makeText(owner, "授权失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void onError(com.umeng.socialize.exception.SocializeException error, com.umeng.socialize.bean.SHARE_MEDIA platform) {
        Toast.makeText(owner, "授权失败", Toast.LENGTH_SHORT).show();
    }
}
