/*
 * Opens the brightness dialog from the reader menu. It closes the menu, inflates the light bar
 * layout into a dialog and wires the auto checkbox and the slider to their listeners. It then sets
 * the slider's starting position. The checkbox is stored on the activity because
 * BrightnessCheckListener and BrightnessSeekListener both read it from there.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.comicsisland.R;
import com.umeng.analytics.MobclickAgent;

class BrightnessClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity activity;
  
  BrightnessClickListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view) {
    MobclickAgent.onEvent(this.activity, "landscape_click", "调整亮度");
    this.activity.systemInfoLayout.setVisibility(View.VISIBLE);
    this.activity.refreshAdVisibility();
    // The flag flip matches the menu being hidden and removed from the reading layout just below.
    this.activity.menuShow = !this.activity.menuShow;
    this.activity.menuView.setVisibility(View.GONE);
    this.activity.readInfoLayout.removeView(this.activity.menuView);
    View dialogView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lightbar, null);
    Dialog dialog = new Dialog(this.activity, R.style.light_style);
    dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
    SeekBar seekBar = (SeekBar)dialogView.findViewById(R.id.dialog_seekbar);
    // Replaced each time a dialog opens, so both listeners act on the newest dialog's checkbox.
    this.activity.brightnessCheck = (CheckBox)dialogView.findViewById(R.id.checkBox);
    // The box is checked before its listener is attached, so this initial check does not run
    // BrightnessCheckListener.
    if (this.activity.brightnessAuto)
      this.activity.brightnessCheck.setChecked(true); 
    this.activity.brightnessCheck.setOnCheckedChangeListener(new BrightnessCheckListener(this));
    // A max of 255 matches the divisor the seek listener uses to turn progress into window
    // brightness.
    seekBar.setMax(255);
    ((RelativeLayout)dialogView.findViewById(R.id.lightbarbg)).setBackgroundColor(Color.argb(205, 0, 0, 0));
    String savedProgress = this.activity.getPreferenceString("lightprogress", "");
    // In auto mode the slider shows the activity's brightness, or 20 when that is 0 or less.
    // Otherwise it shows the saved progress, or 20 when none is saved.
    if (this.activity.brightnessAuto) {
      if (this.activity.brightness <= 0) {
        seekBar.setProgress(20);
      } else {
        seekBar.setProgress(this.activity.brightness);
      } 
    } else if (savedProgress == "" || "".equals(savedProgress)) {
      seekBar.setProgress(20);
    } else {
      seekBar.setProgress(Integer.parseInt(savedProgress));
    } 
    // Attached last, so the setProgress calls above do not reach BrightnessSeekListener, which
    // unchecks auto mode on any change.
    seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
  }
}
