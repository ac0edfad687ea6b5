package com.android.comicsisland.activity;

import android.view.View;

/**
 * 筛选弹出关闭监听
 */
class ResultPopupCloseListener implements View.OnClickListener {
    /** 外部类 */
    final ResultSearchActivity owner;

    ResultPopupCloseListener(ResultSearchActivity resultSearchActivity) {
        owner = resultSearchActivity;
    }

    /**
     * Called when a view has been clicked.
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // When filterPopup is null the click does nothing, so this listener can be attached before
        // the popup exists.
        if (owner.filterPopup != null) {
            owner.filterPopup.dismiss();
        }
    }

}
