/*
 * Handles the landscape reader's pre-read control. It finds the open part in the shared
 * AppState.partList. If there is no later part, or every part is already stored, it shows a toast;
 * otherwise it opens the pre-read dialog.
 */
package com.android.comicsisland.activity;

import android.view.View;

import com.android.comicsisland.R;
import com.android.comicsisland.helper.AppState;
import com.umeng.analytics.MobclickAgent;

class PreReadClickListener implements View.OnClickListener {
    final ComicLandscapeViewActivity activity;

    PreReadClickListener(ComicLandscapeViewActivity a) {
        super();
        this.activity = a;
    }

    public void onClick(View v) {
        MobclickAgent.onEvent(this.activity, "prestRead", "横屏预读");
        int index = -1;
        // The loop has no break, so if a part id appears more than once, the last match wins.
        for (int p = 0; p < AppState.partList.size(); p++) {
            if (this.activity.partId.equals(AppState.partList.get(p).getPart_id())) {
                index = p;
            }
        }
        // If the part is not found (-1) or is the last one, there is nothing to pre-read. For
        // example, with 5 parts, index 4 fails the check because 4 >= 4.
        if (index < 0 || index >= AppState.partList.size() - 1) {
            this.activity.showTopToast(this.activity.getString(R.string.empty_prest_read), 0);
            return;
        }
        // The helper checks the stored parts against the bookId and the found index.
        if (this.activity.dbHelper.allPartsExist((java.util.ArrayList<com.android.comicsisland.bean.PartInfoBean>) AppState.partList, this.activity.bookId, index)) {
            this.activity.showTopToast(this.activity.getString(R.string.prested_read_all), 0);
        } else {
            this.activity.showPrestReadDialog();
        }
    }
}
