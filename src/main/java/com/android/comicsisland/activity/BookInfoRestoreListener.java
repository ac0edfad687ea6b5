/*
 * Positive button of a restore dialog on the book rack. It rewrites the STATES value of each
 * BOOK_INFO row left in the given cursor, saves them in one batch update, and then starts the
 * download manager on a new thread. Rows are read from the cursor's current position and the
 * cursor is closed at the end, so it serves one click only.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class BookInfoRestoreListener implements DialogInterface.OnClickListener {
    private final Cursor cursor;
    final BookRackActivity activity;

    BookInfoRestoreListener(BookRackActivity activity, Cursor cursor) {
        this.activity = activity;
        this.cursor = cursor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List valuesList = new ArrayList();
        // MID and CID are copied into each ContentValues with the new state, which lets the batch
        // update find the matching row.
        while (this.cursor.moveToNext()) {
            String mid = this.cursor.getString(this.cursor.getColumnIndex("MID"));
            String cid = this.cursor.getString(this.cursor.getColumnIndex("CID"));
            ContentValues cv = new ContentValues();
            int states = this.cursor.getInt(this.cursor.getColumnIndex("STATES"));
            // States 3 and 4 become 1, and 5 and 6 become 2; any other value is written back
            // unchanged. For example, a row with 6 is saved as 2.
            switch (states) {
                case 3:
                case 4:
                    states = 1;
                    break;
                case 5:
                case 6:
                    states = 2;
                    break;
                default:
                    break;
            }
            cv.put("STATES", states);
            cv.put("MID", mid);
            cv.put("CID", cid);
            valuesList.add(cv);
        }
        // The batch update runs on the click thread, before the download thread is started.
        activity.dbHelper.batchUpdate("BOOK_INFO", valuesList);
        dialog.dismiss();
        new Thread(new DownloadStartRunnable(this)).start();
        this.cursor.close();
    }

}
