/*
 * Confirm-button handler for the dialog from DiscussItemLongClickListener; it dismisses the
 * dialog, reaches MyDiscussActivity through the two owner links, looks up the adapter item at the
 * captured position and passes it to deleteDiscuss.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

import com.android.comicsisland.bean.MyDiscussBean;

/**
 * 讨论区点击删除监听
 */
class DiscussLongClickDeleteListener implements DialogInterface.OnClickListener {
    private final int position;

    /** 外部类 */
    final DiscussItemLongClickListener owner;

    DiscussLongClickDeleteListener(DiscussItemLongClickListener listener, int position) {
        owner = listener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final MyDiscussBean discuss = (MyDiscussBean) owner.owner.activity.discussAdapter.getItem(position);
        owner.owner.activity.deleteDiscuss(discuss);
    }
}
