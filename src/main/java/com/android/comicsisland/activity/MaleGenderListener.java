/*
 * Handles the male option of Login2Activity's gender dialog. It dismisses the dialog, stores
 * gender "1" on the shared GlobalData user and shows the boy label in the owner's sexText.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.view.View;

import com.android.comicsisland.utils.GlobalData;

/**
 * Gender dialog's male option: closes the dialog and makes the user's gender "1".
 */
class MaleGenderListener implements View.OnClickListener {
    final Login2Activity owner;
    private final Dialog dialog;

    MaleGenderListener(Login2Activity login2Activity, Dialog dialog) {
        owner = login2Activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        GlobalData.user.gender = "1";
        owner.sexText.setText(owner.getString(R.string.gender_boy));
    }
}
