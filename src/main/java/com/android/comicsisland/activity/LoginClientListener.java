/*
 * Umeng socialize client listener for LoginDialogActivity whose start and completion callbacks are
 * both empty, so any result is ignored.
 */
package com.android.comicsisland.activity;

import com.umeng.socialize.controller.listener.SocializeListeners;

class LoginClientListener implements SocializeListeners.SocializeClientListener {
    final LoginDialogActivity owner;

    LoginClientListener(LoginDialogActivity owner) {
        this.owner = owner;
    }

    public void onComplete(int i, com.umeng.socialize.bean.SocializeEntity socializeentity) {
    }

    public void onStart() {
    }
}
