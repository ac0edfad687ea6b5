/*
 * Long-press handler for one discussion row of MyDiscussActivity.DiscussAdapter: it opens a
 * confirmation dialog whose confirm button is a DiscussLongClickDeleteListener for the same row
 * position and whose cancel button is a CancelDiscussDialogListener that only dismisses.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * 讨论区长点击监听
 */
class DiscussItemLongClickListener implements View.OnLongClickListener {
    private final int position;

    /** 外部类 */
    final MyDiscussActivity.DiscussAdapter owner;

    DiscussItemLongClickListener(MyDiscussActivity.DiscussAdapter adapter, int position) {
        owner = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(owner.activity);
        alertDialog.setTitle(owner.activity.getString(R.string.app_name));
        alertDialog.setMessage(owner.activity.getString(R.string.delete_discuss_notif));
        alertDialog.setPositiveButton(owner.activity.getString(R.string.bookrack_sure), new DiscussLongClickDeleteListener(
                this, position));
        alertDialog.setNegativeButton(owner.activity.getString(R.string.cancle), new CancelDiscussDialogListener(this));
        alertDialog.show();
        // Returning true consumes the long press, so no ordinary click is performed after it.
        return true;
    }
}
