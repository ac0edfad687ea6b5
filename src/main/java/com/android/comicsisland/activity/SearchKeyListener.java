/*
 * Dialog key handler that forwards only the back key to SearchActivity.onKeyDown and returns its
 * result; every other key is reported as consumed, so the dialog does nothing else with it.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 查询回退键监听
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {
    /** 外部类 */
    final SearchActivity owner;

    SearchKeyListener(SearchActivity searchActivity) {
        owner = searchActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return owner.onKeyDown(keyCode, event);
        }
        else {
            return true;
        }
    }

}
