/*
 * Page slider of the landscape reader. Dragging jumps the list to the chosen page and updates the
 * counter text. It also shows an overlay copy of that text with the page number colored. Releasing
 * hides the overlay and logs an event.
 */
package com.android.comicsisland.activity;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.SeekBar;

import com.android.comicsisland.helper.AppState;
import com.umeng.analytics.MobclickAgent;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ComicLandscapeViewActivity activity;
  
  ProgressSeekListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // progress changes are ignored while a new part is being loaded
    if (!AppState.switchingPart) {
      // Position is read from the bar. Progress 0 is raised to 1 so the counter never shows page
      // 0; 0 of 20 reads 1/20.
      this.activity.pagePosition = seekBar.getProgress();
      if (progress == 0) {
        this.activity.pagePosition++;
      } 
      // The total comes from AppState.pageCount, not from the size of the activity's page list.
      this.activity.progressText.setText(this.activity.pagePosition + "/" + AppState.pageCount);
      this.activity.readList.setSelection(this.activity.pagePosition);
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.activity.progressText.getText());
      // Only the text before the slash is colored; for "7/20" the slash is at index 1, so the span
      // covers "7".
      int slashIndex = this.activity.progressText.getText().toString().indexOf("/");
      spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 0, slashIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      this.activity.progressView.setText(spannableStringBuilder);
    } 
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {
    // The overlay appears with the current counter text as soon as a drag starts, before any
    // progress change.
    this.activity.progressView.setVisibility(View.VISIBLE);
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.activity.progressText.getText());
    int slashIndex = this.activity.progressText.getText().toString().indexOf("/");
    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 0, slashIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    this.activity.progressView.setText(spannableStringBuilder);
  }
  
  public void onStopTrackingTouch(SeekBar seekBar) {
    // The analytics event is sent once per drag, on release.
    this.activity.progressView.setVisibility(View.GONE);
    MobclickAgent.onEvent(this.activity, "landscape_click", "进度条");
  }
}
