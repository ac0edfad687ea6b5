/*
 * Completion listener for a Umeng socialize client call made from MoreActivity. Any status other
 * than 200 shows the exit_fail toast; success and start do nothing.
 */
package com.android.comicsisland.activity;

import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

class LogoutResultListener implements SocializeListeners.SocializeClientListener {
    final MoreActivity owner;

    LogoutResultListener(MoreActivity moreActivity) {
        owner = moreActivity;
    }

    public void onComplete(int status, com.umeng.socialize.bean.SocializeEntity entity) {
        if (status != 200){
            Toast.makeText(owner, owner.getString(R.string.exit_fail), Toast.LENGTH_SHORT).show();
        }
    }

    public void onStart() {

    }
}
