/*
 * Positive-button handler of the logout confirmation: it dismisses the dialog, then passes
 * AppState.currentUser to MoreActivity.submitUserLogin.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

import com.android.comicsisland.helper.AppState;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final MoreActivity owner;

    LogoutConfirmListener(MoreActivity moreActivity){
        owner = moreActivity;
    }

    public void onClick(DialogInterface dialog,int which){
        dialog.dismiss();
        owner.submitUserLogin(AppState.currentUser);
    }
}
