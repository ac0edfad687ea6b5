/*
 * Click handler that refreshes the edit list once more, then clears the selection, drops the
 * adapter and finishes. With adapter null, DownloadManagementEditHandler skips later progress
 * updates.
 */
package com.android.comicsisland.activity;

import android.view.View;

class SaveAndFinishClickListener implements View.OnClickListener {
    final DownloadManagementEditActivity owner;

    SaveAndFinishClickListener(DownloadManagementEditActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        if (owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
            owner.selected.clear();
            owner.adapter = null;
        }
        owner.finish();
    }
}
