package com.android.comicsisland.activity;

import android.widget.PopupWindow;

/**
 * 查询筛选消失监听
 */
class ResultFilterDismissListener implements PopupWindow.OnDismissListener {
    /** 外部类 */
    final ResultSearchActivity owner;

    ResultFilterDismissListener(ResultSearchActivity resultSearchActivity) {
        owner = resultSearchActivity;
    }

    /**
     * onDismiss will be invoked when the popup window is dismissed. You can put
     * code in this method to be executed whenever the popup window is dismissed
     */
    @Override
    public void onDismiss() {
        // This resets the filter button to its btn_filtrate_down background on every dismissal,
        // however the popup was closed.
        owner.filterButton.setBackgroundResource(R.drawable.btn_filtrate_down);
    }

}
