/*
 * Click handler that calls HelpActivity.close when its view is tapped and adds no logic of its
 * own.
 */
package com.android.comicsisland.activity;

import android.view.View;

class HelpCloseListener implements View.OnClickListener {
    final HelpActivity owner;

    HelpCloseListener(HelpActivity owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.close();
    }
}
