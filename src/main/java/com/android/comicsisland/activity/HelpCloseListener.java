package com.android.comicsisland.activity;

import android.view.View;

/**
 * Close button on the help screen. It passes the click to the owner's close().
 */
class HelpCloseListener implements View.OnClickListener {
    final HelpActivity owner;

    HelpCloseListener(HelpActivity helpactivity) {
        owner = helpactivity;
    }

    public void onClick(View view) {
        owner.close();
    }
}
