/*
 * Handles slider moves in the brightness dialog. Any progress change turns auto mode off. A user
 * drag also saves the value and sets the window brightness from it.
 */
package com.android.comicsisland.activity;

import android.view.WindowManager;
import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
  final BrightnessClickListener lightClick;
  
  BrightnessSeekListener(BrightnessClickListener lightClick) {
    this.lightClick = lightClick;
  }
  
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Runs for every change, so any setProgress call made after this listener is attached also
    // unchecks auto mode.
    this.lightClick.activity.brightnessCheck.setChecked(false);
    this.lightClick.activity.putPreferenceBoolean("isCheck", false);
    if (fromUser) {
      int currentProgress = seekBar.getProgress();
      this.lightClick.activity.putPreferenceString("lightprogress", String.valueOf(progress));
      WindowManager.LayoutParams layoutParams = this.lightClick.activity.getWindow().getAttributes();
      // Progress 0–255 maps to 0–1 with a floor of 0.12; for example 20 gives 0.078, which is
      // raised to 0.12.
      float brightness = currentProgress / 255.0F;
      if (brightness < 0.12D)
        brightness = 0.12F; 
      layoutParams.screenBrightness = brightness;
      this.lightClick.activity.getWindow().setAttributes(layoutParams);
    } 
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
