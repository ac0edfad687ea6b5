/*
 * Touch handler on the storage popup content that dismisses the popup if it is showing. It returns
 * false in both cases, so the touch is never consumed.
 */
package com.android.comicsisland.activity;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchDismissListener implements View.OnTouchListener {
    final MenuButtonClickListener owner;

    PopupTouchDismissListener(MenuButtonClickListener menuButtonClickListener) {
        owner = menuButtonClickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!owner.owner.popupWindow.isShowing()) {
            return false;
        }
        owner.owner.popupWindow.dismiss();
        return false;
    }
}
