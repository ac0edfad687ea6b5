/*
 * Removes the hand-mode hint image from the reading layout when that image is tapped. It reaches
 * the layout through the HandHabitClickListener that created it.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.ImageView;

class OverlayRemoveClickListener implements View.OnClickListener {
    private final ImageView overlay;
    final HandHabitClickListener outer;

    OverlayRemoveClickListener(HandHabitClickListener handHabitClickListener, ImageView imageView) {
        this.outer = handHabitClickListener;
        this.overlay = imageView;
    }

    @Override
    public void onClick(View view) {
        outer.activity.readInfoLayout.removeView(this.overlay);
    }
}
