package com.android.comicsisland.activity;

import android.view.View;

/** A tap on the bare canvas ends the editing of every mark. */
class WaterMarkCanvasClickListener implements View.OnClickListener {
    final WaterMarkPortraitActivity activity;

    WaterMarkCanvasClickListener(WaterMarkPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.disableEditing();
    }
}
