/*
 * Dialog button handler that puts a home-screen shortcut for the current book on the launcher,
 * using the detail screen's cover drawable, book name and big-book id, then shows a short
 * confirmation toast.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.android.comicsisland.utils.ShortcutUtil;

class AddToDeskListener implements DialogInterface.OnClickListener {
    final BookDetailActivity activity;

    AddToDeskListener(BookDetailActivity bookDetailActivity) {
        this.activity = bookDetailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShortcutUtil.addShortcut(activity, activity.coverImage.getDrawable(), activity.bookName, activity.bigBookId);
        Toast.makeText(activity
                , activity.getString(R.string.addtodesk_already),
                Toast.LENGTH_SHORT).show();
    }
}
