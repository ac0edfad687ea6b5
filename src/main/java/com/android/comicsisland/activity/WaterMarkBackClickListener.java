/*
 * The watermark screen's back button, which simply closes the screen with no other step.
 */
package com.android.comicsisland.activity;

import android.view.View;

class WaterMarkBackClickListener implements View.OnClickListener {
    final WaterMarkPortraitActivity activity;

    WaterMarkBackClickListener(WaterMarkPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
