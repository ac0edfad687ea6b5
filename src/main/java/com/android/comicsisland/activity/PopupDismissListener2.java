/*
 * Popup dismiss listener whose onDismiss is empty, so closing a popup it is attached to starts no
 * reader action.
 */
package com.android.comicsisland.activity;

import android.widget.PopupWindow;

class PopupDismissListener2 implements PopupWindow.OnDismissListener {
    final ComicPortraitViewActivity activity;

    PopupDismissListener2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
    }
}
