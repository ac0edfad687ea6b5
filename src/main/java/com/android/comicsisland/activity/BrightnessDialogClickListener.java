/*
 * Opens the brightness dialog from the reader menu. It first closes the menu and shows the system
 * info bar, then inflates the lightbar layout into a dialog with a seek bar and an auto-brightness
 * checkbox. Both listeners receive this object and reach the activity through its activity field.
 * The checkbox is stored on the activity so they can read it. The slider's start position comes
 * from the auto-brightness state or from the saved lightprogress preference.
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
import com.umeng.analytics.MobclickAgent;

class BrightnessDialogClickListener implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    BrightnessDialogClickListener(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(activity, "portrait_click", "调整亮度");
        activity.updateAdVisibility();
        activity.menuShown = !activity.menuShown;
        activity.menuView.setVisibility(View.GONE);
        activity.readInfoLayout.removeView(activity.menuView);
        activity.systemInfoLayout.setVisibility(View.VISIBLE);
        final View dialogView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lightbar, (ViewGroup) null);
        Dialog dialog = new Dialog(activity, R.style.light_style);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        SeekBar seekbar = (SeekBar) dialogView.findViewById(R.id.dialog_seekbar);
        // A new checkbox replaces the activity's field on every opening, so the listeners always
        // act on the dialog currently shown.
        activity.checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox);
        // The box is ticked before its listener is attached on the next line, so restoring the
        // state does not fire BrightnessCheckListener2.
        if (activity.autoBrightness) {
            activity.checkBox.setChecked(true);
        }
        activity.checkBox.setOnCheckedChangeListener(new BrightnessCheckListener2(this));
        // 255 matches the divisor both listeners use, so progress maps directly to a 0–1 window
        // brightness.
        seekbar.setMax(255);
        ((RelativeLayout) dialogView.findViewById(R.id.lightbarbg)).setBackgroundColor(Color.argb(205, 0, 0, 0));
        String savedProgress = activity.getPreferenceString("lightprogress", "");
        if (activity.autoBrightness) {
            // With auto brightness on, activity.brightness places the slider, and a value of 0 or
            // less falls back to 30.
            if (activity.brightness <= 0) {
                seekbar.setProgress(30);
            } else {
                seekbar.setProgress(activity.brightness);
            }
        } else if (savedProgress == "" || "".equals(savedProgress)) {
            seekbar.setProgress(30);
        } else {
            seekbar.setProgress(Integer.parseInt(savedProgress));
        }
        // The seek listener is attached after setProgress, so setting the start position does not
        // untick auto brightness or overwrite the saved level.
        seekbar.setOnSeekBarChangeListener(new BrightnessSeekListener2(this));
    }
}
