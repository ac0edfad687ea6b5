package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.content.Intent;

class WirelessSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity owner;

    WirelessSettingsListener(MainActivity mainactivity) {
        owner = mainactivity;
    }

    /**
     * Dismisses the dialog, then opens the system wireless settings. The owner is not finished.
     */
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        owner.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }

}
