/*
 * Dialog button handler whose only action is to dismiss the dialog it belongs to.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
  final BookDetailActivity activity;

  CancelDialogListener(BookDetailActivity bookDetailActivity) {
    this.activity = bookDetailActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
