/*
 * Positive-button handler for a delete-discussion dialog reached through
 * MyDiscussActivity.ItemLongClickListener: it closes the dialog, records the captured row position
 * in the activity's selectedPosition, then fetches the adapter item at that position and passes it
 * to deleteDiscuss.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

import com.android.comicsisland.bean.MyDiscussBean;

/**
 * 讨论区删除监听
 */
class DiscussDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final int position;

    /** 外部类 */
    final MyDiscussActivity.ItemLongClickListener owner;

    DiscussDeleteConfirmListener(MyDiscussActivity.ItemLongClickListener itemLongClickListener, int position) {
        owner = itemLongClickListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.selectedPosition = position;
        final MyDiscussBean discuss = (MyDiscussBean) owner.activity.discussAdapter.getItem(position);
        owner.activity.deleteDiscuss(discuss);
    }

}
