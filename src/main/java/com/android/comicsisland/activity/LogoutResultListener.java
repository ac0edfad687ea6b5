package com.android.comicsisland.activity;

import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

class LogoutResultListener implements SocializeListeners.SocializeClientListener {
    final MoreActivity owner;

    LogoutResultListener(MoreActivity moreActivity) {
        owner = moreActivity;
    }

    public void onComplete(int paramInt, com.umeng.socialize.bean.SocializeEntity socializeentity) {
        // Only a status other than 200 shows the exit-failure toast. Success produces no message.
        if (paramInt != 200){
            Toast.makeText(owner, owner.getString(R.string.exit_fail), Toast.LENGTH_SHORT).show();
        }
    }

    public void onStart() {

    }
}
