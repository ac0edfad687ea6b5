package com.android.comicsisland.activity;

import android.view.KeyEvent;
import android.view.View;

/** The back button leaves the wallpapers the way the back key does. */
class WallPaperBackClickListener implements View.OnClickListener {
    final WallPaperActivity activity;

    WallPaperBackClickListener(WallPaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
