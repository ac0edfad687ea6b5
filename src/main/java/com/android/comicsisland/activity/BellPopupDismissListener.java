/*
 * When the bell popup on the book rack closes, the bell button's background is set to the bell
 * selector drawable, after reading the isClick flag from the activity's preferences.
 */
package com.android.comicsisland.activity;

import android.widget.PopupWindow;

class BellPopupDismissListener implements PopupWindow.OnDismissListener
{
    final BookRackActivity activity;

    BellPopupDismissListener(BookRackActivity bookRackActivity)
    {
        this.activity = bookRackActivity;
    }

    @Override
    public void onDismiss()
    {
    	if (activity.getPreferenceBoolean("isClick", false))
        	activity.bellButton.setBackgroundResource(R.drawable.btn_bell_selector);
        else
        	activity.bellButton.setBackgroundResource(R.drawable.btn_bell_selector);
    }
}
