package com.android.comicsisland.activity;

import android.widget.PopupWindow;

/**
 * The filter popup of the book discussion list closing: nothing else on the screen changes.
 */
class FilterPopupDismissListener implements PopupWindow.OnDismissListener {
    final DiscussBookActivity owner;

    FilterPopupDismissListener(DiscussBookActivity activity) {
        owner = activity;
    }

    /**
     * Nothing happens on dismissal; this only satisfies the interface.
     */
    @Override
    public void onDismiss() {
    }
}
