/*
 * Cancel-button handler for dialogs from MyDiscussActivity.ItemLongClickListener; it only closes
 * the dialog and changes no activity state, and the kept owner reference is not read here.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

/**
 * 讨论区对话框取消监听
 */
class DiscussDialogDismissListener implements DialogInterface.OnClickListener {
    /** 外部类 */
    final MyDiscussActivity.ItemLongClickListener owner;

    DiscussDialogDismissListener(MyDiscussActivity.ItemLongClickListener itemLongClickListener) {
        owner = itemLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
