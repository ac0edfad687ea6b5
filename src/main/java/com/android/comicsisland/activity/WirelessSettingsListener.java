/*
 * Dialog button handler that dismisses the dialog and then opens the system wireless settings
 * screen through the android.settings.WIRELESS_SETTINGS action.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.content.Intent;

class WirelessSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity owner;

    WirelessSettingsListener(MainActivity owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }

}
