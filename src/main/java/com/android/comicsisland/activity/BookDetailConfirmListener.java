/*
 * Confirm button of a book-detail dialog: it dismisses the dialog first, then asks
 * BookDetailActivity to open the reader for the book id captured at construction.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class BookDetailConfirmListener implements DialogInterface.OnClickListener {
    private final String bookId;
    final BookDetailActivity activity;

    BookDetailConfirmListener(BookDetailActivity activity, String bookId) {
        this.bookId = bookId;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.openReader(this.bookId);
    }
}
