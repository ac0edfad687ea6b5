/*
 * Lets the user pick a width with a seek bar that listens to itself. Each change the user makes is
 * passed to the set callback, raised to at least the minimum.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar for a width between a minimum and a maximum, telling the width as it is set.
 */
public class CustomerSeeker extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface IOnSettedCallBack {
        void onWidthSetted(int newWidth);
    }

    private int min;
    private IOnSettedCallBack callBack;

    public CustomerSeeker(Context context) {
        this(context, null);
    }

    public CustomerSeeker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    /**
     * Only the maximum goes to the bar. The minimum is applied to the reported value, not to the
     * thumb, so the thumb can still sit below it.
     */
    public void setMinMax(int min, int max) {
        this.min = min;
        setMax(max);
    }

    public void setOnSetted(IOnSettedCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (callBack != null && fromUser) {
            // Changes made by setProgress in code are not reported. With min 20, a drag to 5
            // reports 20.
            callBack.onWidthSetted(Math.max(min, progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
