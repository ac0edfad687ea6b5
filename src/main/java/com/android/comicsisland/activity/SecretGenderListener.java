/*
 * Dismisses the gender dialog first, then writes "0" into the shared GlobalData user and shows the
 * matching label on the owning login screen, so every reader of GlobalData.user sees the change.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.view.View;

import com.android.comicsisland.utils.GlobalData;

/**
 * Gender dialog's undisclosed option: closes the dialog and makes the user's gender "0".
 */
class SecretGenderListener implements View.OnClickListener {
    final Login2Activity owner;
    private final Dialog dialog;

    SecretGenderListener(Login2Activity login2Activity, Dialog dialog) {
        owner = login2Activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        GlobalData.user.gender = "0";
        owner.sexText.setText(owner.getString(R.string.gender_gay));
    }
}
