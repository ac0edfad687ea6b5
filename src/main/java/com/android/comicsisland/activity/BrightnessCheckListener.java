package com.android.comicsisland.activity;

import android.widget.CompoundButton;

import com.android.comicsisland.tools.BrightnessHelper;

/**
 * Applies the window brightness when the auto check box toggles, and saves the choice under
 * "isCheck".
 */
class BrightnessCheckListener implements CompoundButton.OnCheckedChangeListener {
  final BrightnessClickListener lightClick;
  
  BrightnessCheckListener(BrightnessClickListener paramBrightnessClickListener) {
    this.lightClick = paramBrightnessClickListener;
  }
  
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
    // Reads the box itself rather than the callback's boolean; both hold the new state.
    if (this.lightClick.activity.brightnessCheck.isChecked()) {
      this.lightClick.activity.brightnessAuto = true;
      this.lightClick.activity.putPreferenceBoolean("isCheck", this.lightClick.activity.brightnessAuto);
      int i = BrightnessHelper.getInstance(this.lightClick.activity).getBrightness();
      // A zero reading becomes 0.039215688, which is 10/255, the same level the manual branch
      // gives a stored 0.
      if (i == 0) {
        this.lightClick.activity.windowParams.screenBrightness = 0.039215688F;
        this.lightClick.activity.getWindow().setAttributes(this.lightClick.activity.windowParams);
      } else {
        this.lightClick.activity.windowParams.screenBrightness = i / 255.0F;
        this.lightClick.activity.getWindow().setAttributes(this.lightClick.activity.windowParams);
      } 
    } else {
      this.lightClick.activity.brightnessAuto = false;
      this.lightClick.activity.putPreferenceBoolean("isCheck", this.lightClick.activity.brightnessAuto);
      String str = this.lightClick.activity.getPreferenceString("lightprogress", "");
      // With no stored level, 0.11764706 (30/255) is applied.
      if (str == "" || "".equals(str)) {
        this.lightClick.activity.windowParams.screenBrightness = 0.11764706F;
        this.lightClick.activity.getWindow().setAttributes(this.lightClick.activity.windowParams);
      } else {
        int i = Integer.parseInt(str);
        if (i == 0)
          i = 10; 
        // Example: a stored "128" gives 128/255, about 0.502.
        float f = i / 255.0F;
        this.lightClick.activity.windowParams.screenBrightness = f;
        this.lightClick.activity.getWindow().setAttributes(this.lightClick.activity.windowParams);
      } 
    } 
  }
}
