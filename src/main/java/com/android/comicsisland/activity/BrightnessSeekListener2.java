/*
 * Applies the brightness slider to the reader window. Every progress change unticks auto
 * brightness and stores isCheck as false. Only changes made by the user save the level under
 * lightprogress and change the window brightness.
 */
package com.android.comicsisland.activity;

import android.view.WindowManager;
import android.widget.SeekBar;

class BrightnessSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final BrightnessDialogClickListener parent;

    BrightnessSeekListener2(BrightnessDialogClickListener brightnessDialog) {
        this.parent = brightnessDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        parent.activity.checkBox.setChecked(false);
        parent.activity.putPreferenceBoolean("isCheck", false);
        if (b) {
            Integer progress = seekBar.getProgress();
            // The raw progress is saved even when the ratio is clamped below, so the dialog
            // reopens at the user's position.
            parent.activity.putPreferenceString("lightprogress", String.valueOf(i));
            WindowManager.LayoutParams attributes = parent.activity.getWindow().getAttributes();
            Float ratio = progress / 255.0f;
            // Ratios below 0.12 are raised to 0.12, so progress 0 to 30 all give the same floor.
            // 31/255 ≈ 0.122 is the first level above it.
            if (ratio < 0.12d) {
                ratio = 0.12f;
            }
            attributes.screenBrightness = ratio;
            parent.activity.getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
