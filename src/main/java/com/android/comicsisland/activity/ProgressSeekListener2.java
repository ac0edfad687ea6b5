/*
 * Drives the portrait reader's page seek bar, where progress is a one-based page number. Each
 * change updates progressText. When the page lies within pageList, it sets isLoadingPart and moves
 * the ViewPager there, reversing the index when lhhabit is left. While the thumb is held,
 * pageProgressText shows a copy of the counter with the page number coloured, and it hides again
 * on release. Progress updates do nothing while AppState.skipSeekSync is set.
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

class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final ComicPortraitViewActivity activity;

    ProgressSeekListener2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Logging on release records one analytics event per drag rather than one per progress
        // step.
        activity.pageProgressText.setVisibility(View.GONE);
        MobclickAgent.onEvent(activity, "portrait_click", "进度条");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.pageProgressText.setVisibility(View.VISIBLE);
        SpannableStringBuilder builder = new SpannableStringBuilder(activity.progressText.getText());
        int indexOf = activity.progressText.getText().toString().indexOf("/");
        // Highlights the page number before "/"; progressText must contain "/".
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 0, indexOf, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        activity.pageProgressText.setText(builder);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // PageChangeListener raises skipSeekSync when it closes the menu. While it is set, seek
        // changes leave both pagePosition and the pager untouched.
        if (!AppState.skipSeekSync) {
            // Progress 0 sets pagePosition to -1 for a moment. Since pageList.size() is never
            // below -1, the branch below always clamps it back to 0.
            activity.pagePosition = seekBar.getProgress() - 1;
            if (progress == 0) {
                activity.progressText.setText((progress + 1) + "/" + AppState.pageTotal);
            } else {
                activity.progressText.setText(seekBar.getProgress() + "/" + AppState.pageTotal);
            }
            // Jumps when pagePosition is a page of pageList, the last one included, so progress 4
            // opens page 4 (pagePosition 3); progress 0 opens page 1, as it is shown.
            if (activity.pageList.size() > activity.pagePosition) {
                // isLoadingPart tells PageChangeListener that the coming selection came from here,
                // so it leaves the open menu in place.
                activity.isLoadingPart = true;
                activity.pagePosition = Math.max(seekBar.getProgress() - 1, 0);
                activity.progressText.setText((activity.pagePosition + 1) + "/" + AppState.pageTotal);
                // In left mode the pager holds the pages reversed: with 10 pages, pagePosition 3
                // is item 10-(3+1)=6. Both branches request a smooth scroll.
                if (activity.getPreferenceString("lhhabit", "").equals("left") || "left" == activity.getPreferenceString("lhhabit", "")) {
                    activity.viewPager.setCurrentItem(activity.pageList.size() - (activity.pagePosition + 1), true);
                } else {
                    activity.viewPager.setCurrentItem(activity.pagePosition, true);
                }
            } else {
                // Past the end of pageList, pagePosition keeps progress-1 and the counter keeps
                // the seek value, but the pager stays where it is.
                activity.isLoadingPart = false;
            }
            // The coloured copy is rebuilt only after progressText holds its final text, so the
            // floating counter always matches it.
            SpannableStringBuilder builder = new SpannableStringBuilder(activity.progressText.getText());
            int indexOf = activity.progressText.getText().toString().indexOf("/");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 0, indexOf, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            activity.pageProgressText.setText(builder);
        }
    }
}
