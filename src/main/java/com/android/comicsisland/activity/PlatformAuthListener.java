package com.android.comicsisland.activity;

import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Result of a third-party sign-in on the profile screen: the platform's account is sent to the
 * server to sign in; a failure or a cancel is only told.
 */
class PlatformAuthListener implements PlatformActionListener {
    final Login2Activity owner;

    PlatformAuthListener(Login2Activity login2Activity) {
        owner = login2Activity;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        owner.loginWithPlatformInfo(result);
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        Toast.makeText(owner, R.string.auth_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(owner, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
    }
}
