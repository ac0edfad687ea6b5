/*
 * Reacts to the auto-brightness checkbox in the brightness dialog. It stores the choice under
 * isCheck, then applies a window brightness. That value comes from the system setting when
 * checked, or from the saved slider value when unchecked. It reaches the activity through the
 * BrightnessClickListener that holds it.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

import com.android.comicsisland.tools.BrightnessHelper;

class BrightnessCheckListener implements CompoundButton.OnCheckedChangeListener {
  final BrightnessClickListener lightClick;
  
  BrightnessCheckListener(BrightnessClickListener lightClick) {
    this.lightClick = lightClick;
  }
  
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Reads the checkbox field on the activity instead of the isChecked argument; both agree when
    // the event comes from that box.
    if (this.lightClick.activity.brightnessCheck.isChecked()) {
      this.lightClick.activity.brightnessAuto = true;
      this.lightClick.activity.putPreferenceBoolean("isCheck", this.lightClick.activity.brightnessAuto);
      int brightness = BrightnessHelper.getInstance(this.lightClick.activity).getBrightness();
      // A system brightness of 0 becomes 0.039215688, which is 10/255, so the window is not set
      // fully dark.
      if (brightness == 0) {
        this.lightClick.activity.windowParams.screenBrightness = 0.039215688F;
        this.lightClick.activity.getWindow().setAttributes(this.lightClick.activity.windowParams);
      } else {
        // Scales the 0–255 system value into the 0–1 window range, e.g. 128 gives about 0.50.
        this.lightClick.activity.windowParams.screenBrightness = brightness / 255.0F;
        this.lightClick.activity.getWindow().setAttributes(this.lightClick.activity.windowParams);
      } 
    } else {
      this.lightClick.activity.brightnessAuto = false;
      this.lightClick.activity.putPreferenceBoolean("isCheck", this.lightClick.activity.brightnessAuto);
      String progress = this.lightClick.activity.getPreferenceString("lightprogress", "");
      // With no saved slider value the window falls back to 0.11764706, which is 30/255.
      if (progress == "" || "".equals(progress)) {
        this.lightClick.activity.windowParams.screenBrightness = 0.11764706F;
        this.lightClick.activity.getWindow().setAttributes(this.lightClick.activity.windowParams);
      } else {
        // A saved level of 0 is raised to 10, the same floor as the checked branch; a saved 51
        // gives 51/255 = 0.2.
        int level = Integer.parseInt(progress);
        if (level == 0)
          level = 10; 
        this.lightClick.activity.windowParams.screenBrightness = level / 255.0F;
        this.lightClick.activity.getWindow().setAttributes(this.lightClick.activity.windowParams);
      } 
    } 
  }
}
