/*
 * Touch handler that asks SearchActivity to load hot searches on each touch event, including moves
 * and lifts, then returns false so the view still handles the touch itself.
 */
package com.android.comicsisland.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 查询触摸监听
 */
class SearchTouchListener implements View.OnTouchListener {
    /** 外部类 */
    final SearchActivity owner;

    SearchTouchListener(SearchActivity searchActivity) {
        owner = searchActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.loadHotSearch();
        return false;
    }

}
