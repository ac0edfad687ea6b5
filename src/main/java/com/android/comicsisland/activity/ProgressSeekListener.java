package com.android.comicsisland.activity;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.SeekBar;

import com.android.comicsisland.helper.AppState;
import com.umeng.analytics.MobclickAgent;

/**
 * Moves the page list as the progress bar is dragged, and mirrors "current/total" into a colored
 * popup label.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ComicLandscapeViewActivity activity;
  
  ProgressSeekListener(ComicLandscapeViewActivity paramComicLandscapeViewActivity) {
    this.activity = paramComicLandscapeViewActivity;
  }
  
  public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
    // progress changes are ignored while a new part is being loaded
    if (!AppState.switchingPart) {
      this.activity.pagePosition = paramSeekBar.getProgress();
      // Progress 0 is shown and selected as 1. For example, progress 0 of 40 reads "1/40"; other
      // values are used as they are.
      if (paramInt == 0) {
        ComicLandscapeViewActivity comicLandscapeViewActivity = this.activity;
        comicLandscapeViewActivity.pagePosition++;
      } 
      this.activity.progressText.setText(new StringBuilder(String.valueOf(this.activity.pagePosition)).append("/").append(AppState.pageCount).toString());
      // The list position is the page number just shown.
      this.activity.readList.setSelection(this.activity.pagePosition);
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.activity.progressText.getText());
      // The text built above always holds "/". The span colors the part before it, e.g. "12" in
      // "12/40".
      paramInt = this.activity.progressText.getText().toString().indexOf("/");
      spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 0, paramInt, 34);
      this.activity.progressView.setText(spannableStringBuilder);
    } 
  }
  
  /**
   * Shows the label when dragging starts, colored the same way from the current text.
   */
  public void onStartTrackingTouch(SeekBar paramSeekBar) {
    this.activity.progressView.setVisibility(0);
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.activity.progressText.getText());
    int i = this.activity.progressText.getText().toString().indexOf("/");
    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 0, i, 34);
    this.activity.progressView.setText(spannableStringBuilder);
  }
  
  /**
   * Hides the label and logs the drag once it ends.
   */
  public void onStopTrackingTouch(SeekBar paramSeekBar) {
    this.activity.progressView.setVisibility(8);
    MobclickAgent.onEvent(this.activity, "landscape_click", "进度条");
  }
}
