/*
 * Dialog button handler whose only action is to dismiss the dialog that was clicked.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
  final BookDetailActivity activity;

  CloseDialogListener(BookDetailActivity bookDetailActivity) {
    this.activity = bookDetailActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
