/*
 * Click handler that closes the book discussion screen's filter popup; the null check makes a tap
 * harmless when no popup exists.
 */
package com.android.comicsisland.activity;

import android.view.View;

class DismissPopupClickListener implements View.OnClickListener {
    final DiscussBookActivity owner;

    DismissPopupClickListener(DiscussBookActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        if (owner.filterPopup != null) {
            owner.filterPopup.dismiss();
        }
    }
}
