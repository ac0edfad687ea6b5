/*
 * Click handler that closes the disclaimer screen by finishing the activity it was created with.
 */
package com.android.comicsisland.activity;

import android.view.View;

class DisclaimerCloseListener implements View.OnClickListener {
    final DisclaimerActivity owner;

    DisclaimerCloseListener(DisclaimerActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.finish();
    }
}
