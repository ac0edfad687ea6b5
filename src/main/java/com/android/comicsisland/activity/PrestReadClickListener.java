/*
 * Handles the pre-read button. It finds the current part's index in AppState.partList. If no later
 * part exists, it shows a message. If dbHelper.allPartsExist reports the parts already present, it
 * shows a different message. Otherwise it opens the pre-read dialog.
 */
package com.android.comicsisland.activity;

import android.view.View;

import com.android.comicsisland.helper.AppState;
import com.umeng.analytics.MobclickAgent;

// 预读点击
class PrestReadClickListener implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    PrestReadClickListener(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(activity, "prestRead", "竖屏预读");
        int currentPartIndex = -1;
        // The loop does not stop at a match, so with duplicate part ids the last index wins. No
        // match leaves -1.
        for (int i = 0; i < AppState.partList.size(); i++) {
            if (activity.partId.equals(AppState.partList.get(i).getPart_id())) {
                currentPartIndex = i;
            }
        }
        // An unknown part and the last part both count as having nothing to pre-read. With 5
        // parts, only indices 0 to 3 reach the database check.
        if (currentPartIndex >= 0 && currentPartIndex < AppState.partList.size() - 1) {
            // The cast needs partList to be an ArrayList at run time, or it throws
            // ClassCastException.
            if (activity.dbHelper.allPartsExist((java.util.ArrayList<com.android.comicsisland.bean.PartInfoBean>) AppState.partList, activity.bookId, currentPartIndex)) {
                activity.showTopToast(activity.getString(R.string.prested_read_all), 0);
            } else {
                activity.showPrestReadDialog();
            }
        } else {
            activity.showTopToast(activity.getString(R.string.empty_prest_read), 0);
        }
    }
}
