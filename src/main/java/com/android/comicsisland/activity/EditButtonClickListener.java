/*
 * Click handler that opens the download edit screen for the book the management screen shows,
 * passing its bookId and bookName as the "MID" and "NAME" extras.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

class EditButtonClickListener implements View.OnClickListener {
    final DownloadManagementActivity owner;

    EditButtonClickListener(DownloadManagementActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner, DownloadManagementEditActivity.class);
        intent.putExtra("MID", owner.bookId);
        intent.putExtra("NAME", owner.bookName);
        owner.startActivity(intent);
    }
}
