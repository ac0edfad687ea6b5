package com.android.comicsisland.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * Counts down after a verification code was sent: the button shows the seconds left and cannot be
 * pressed until the time is up, then it offers to send the code again.
 */
public class SendCodeTimer extends CountDownTimer {

    private final TextView button;

    public SendCodeTimer(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(R.string.get_again);
    }
}
