/*
 * Dialog button handler that dismisses the dialog and closes the cursor it was given, so the
 * cursor is released when this choice is taken instead of being read.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.database.Cursor;

class CloseCursorListener implements DialogInterface.OnClickListener {
  private final Cursor cursor;
  final BookRackActivity activity;

  CloseCursorListener(BookRackActivity activity, Cursor cursor) {
    this.activity = activity;
    this.cursor = cursor;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    cursor.close();
  }
}
