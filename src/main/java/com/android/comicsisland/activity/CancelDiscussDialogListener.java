/*
 * Negative-button handler for the delete-discussion dialog built by DiscussItemLongClickListener;
 * a click only dismisses the dialog and deletes nothing, and the stored owner is never read.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

/**
 * 讨论区取消删除监听
 */
class CancelDiscussDialogListener implements DialogInterface.OnClickListener {
    /** 外部类 */
    final DiscussItemLongClickListener owner;

    CancelDiscussDialogListener(DiscussItemLongClickListener discussItemLongClickListener) {
        owner = discussItemLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
