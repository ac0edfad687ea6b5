package com.android.comicsisland.activity;

import android.widget.PopupWindow;

/**
 * The filter popup of the book discussion list closing: nothing else on the screen changes.
 */
class PopupDismissListener3 implements PopupWindow.OnDismissListener {
    final DiscussBookActivity activity;

    PopupDismissListener3(DiscussBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
    }
}
