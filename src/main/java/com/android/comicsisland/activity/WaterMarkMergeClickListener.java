package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.common.BaseApplication;

/** Merges the marks into the picture and shows the result, as the DIY editor does. */
class WaterMarkMergeClickListener implements View.OnClickListener {
    final WaterMarkPortraitActivity activity;

    WaterMarkMergeClickListener(WaterMarkPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.disableEditing();
        ((BaseApplication) activity.getApplication()).setShareBitmap(activity.captureView(activity.canvas));
        activity.startActivityForResult(new Intent(activity, ViewPic.class), 1);
    }
}
