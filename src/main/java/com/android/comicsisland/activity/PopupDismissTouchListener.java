/*
 * Touch listener that closes the book rack's popup when it is showing and returns false, so the
 * touch still reaches the view's other handling.
 */
package com.android.comicsisland.activity;

import android.view.MotionEvent;
import android.view.View;

class PopupDismissTouchListener implements View.OnTouchListener
{
    final BookRackActivity activity;

    PopupDismissTouchListener(BookRackActivity bookRackActivity)
    {
        this.activity = bookRackActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (activity.popupWindow.isShowing())
        	activity.popupWindow.dismiss();
        return false;
    }
}
