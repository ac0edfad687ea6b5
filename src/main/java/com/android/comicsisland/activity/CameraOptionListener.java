package com.android.comicsisland.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Avatar dialog's camera option: closes the dialog and takes a photo.
 */
class CameraOptionListener implements View.OnClickListener {
    final Login2Activity owner;
    private final Dialog dialog;

    CameraOptionListener(Login2Activity login2Activity, Dialog dialog) {
        owner = login2Activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.captureImage();
    }
}
