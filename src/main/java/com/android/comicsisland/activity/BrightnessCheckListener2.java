/*
 * Reacts to the auto-brightness checkbox in the brightness dialog. It saves the box's state under
 * isCheck, then sets the window brightness. When checked, the level comes from BrightnessHelper;
 * when unchecked, it comes from the saved lightprogress preference. Levels use a 0–255 scale and
 * are divided by 255 to give the window's 0–1 brightness.
 */
package com.android.comicsisland.activity;

import android.widget.CompoundButton;

import com.android.comicsisland.tools.BrightnessHelper;

class BrightnessCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    final BrightnessDialogClickListener parent;

    BrightnessCheckListener2(BrightnessDialogClickListener brightnessDialog) {
        this.parent = brightnessDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // 10 is the fallback level: a 0 from either source becomes 10/255, about 0.039, so a zero
        // never reaches the window.
        int lightProgress = 10;
        if (parent.activity.checkBox.isChecked()) {
            parent.activity.autoBrightness = true;
            parent.activity.putPreferenceBoolean("isCheck", parent.activity.autoBrightness);
            int bright = BrightnessHelper.getInstance(parent.activity).getBrightness();
            if (bright == 0) {
                parent.activity.windowParams.screenBrightness = 10.0f / 255.0f;
                parent.activity.getWindow().setAttributes(parent.activity.windowParams);
                return;
            }
            if (bright != 0) {
                lightProgress = bright;
            }
            parent.activity.windowParams.screenBrightness = lightProgress / 255.0f;
            parent.activity.getWindow().setAttributes(parent.activity.windowParams);
            return;
        }
        parent.activity.autoBrightness = false;
        parent.activity.putPreferenceBoolean("isCheck", parent.activity.autoBrightness);
        String lightProgressStr = parent.activity.getPreferenceString("lightprogress", "");
        // An unset preference gives 30/255. This is the same 30 the dialog's slider starts at when
        // nothing is saved.
        if (lightProgressStr == "" || "".equals(lightProgressStr)) {
            parent.activity.windowParams.screenBrightness = 30.0f / 255.0f;
            parent.activity.getWindow().setAttributes(parent.activity.windowParams);
            return;
        }
        // The seek listener in this dialog writes the value with String.valueOf, e.g. "120", which
        // becomes 120/255 ≈ 0.47. A non-numeric string would make parseInt throw.
        int lightProgress2 = Integer.parseInt(lightProgressStr);
        if (lightProgress2 != 0) {
            lightProgress = lightProgress2;
        }
        parent.activity.windowParams.screenBrightness = lightProgress / 255.0f;
        parent.activity.getWindow().setAttributes(parent.activity.windowParams);
    }
}
