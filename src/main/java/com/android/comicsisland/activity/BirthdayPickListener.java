package com.android.comicsisland.activity;

import com.android.comicsisland.dialog.DatePicker;

/**
 * Shows the birthday picked on the profile screen as year-month-day.
 */
class BirthdayPickListener implements DatePicker.OnDateSelectListener {
    final Login2Activity owner;

    BirthdayPickListener(Login2Activity login2Activity) {
        owner = login2Activity;
    }

    @Override
    public void onClick(String year, String month, String day) {
        owner.birthText.setText(year + "-" + month + "-" + day);
    }
}
