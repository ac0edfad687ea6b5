package com.android.comicsisland.activity;

import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * Applies manual brightness while the slider moves.
 */
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
  final BrightnessClickListener lightClick;
  
  BrightnessSeekListener(BrightnessClickListener paramBrightnessClickListener) {
    this.lightClick = paramBrightnessClickListener;
  }
  
  public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
    // Any change leaves auto mode. Unchecking fires BrightnessCheckListener first, and for user
    // drags the setAttributes below then overrides its value.
    this.lightClick.activity.brightnessCheck.setChecked(false);
    this.lightClick.activity.putPreferenceBoolean("isCheck", false);
    if (paramBoolean) {
      Integer integer = Integer.valueOf(paramSeekBar.getProgress());
      this.lightClick.activity.putPreferenceString("lightprogress", String.valueOf(paramInt));
      WindowManager.LayoutParams layoutParams = this.lightClick.activity.getWindow().getAttributes();
      Float float_ = Float.valueOf(integer.intValue() / 255.0F);
      // Example: progress 20 gives 0.078, which is raised to 0.12. Progress 31 gives 0.1216 and is
      // kept.
      if (float_.floatValue() < 0.12D)
        float_ = Float.valueOf(0.12F); 
      layoutParams.screenBrightness = float_.floatValue();
      this.lightClick.activity.getWindow().setAttributes(layoutParams);
    } 
  }
  
  public void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  public void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
