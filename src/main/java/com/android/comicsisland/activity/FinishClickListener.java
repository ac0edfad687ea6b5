/*
 * Click handler that closes the download management screen by finishing its activity.
 */
package com.android.comicsisland.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final DownloadManagementActivity owner;

    FinishClickListener(DownloadManagementActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.finish();
    }
}
