/*
 * Wraps a platform date dialog and turns the picked date into strings. The month is shifted from
 * zero-based and padded to two digits.
 */
package com.android.comicsisland.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Locale;

/**
 * Lets the user pick a date; the listener gets it as year, two-digit month and two-digit day.
 */
public class DatePicker {

    public interface OnDateSelectListener {
        void onClick(String year, String month, String day);
    }

    private final DatePickerDialog dialog;
    private OnDateSelectListener listener;

    public DatePicker(Context context) {
        // The dialog opens on 1 January 2000 until setDefaultDate changes it, because the platform
        // month 0 is January.
        dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    // The platform month counts from 0, so a pick of month 0, day 5 is reported as
                    // "01" and "05".
                    listener.onClick(String.valueOf(year), String.format(Locale.US, "%02d", month + 1),
                            String.format(Locale.US, "%02d", dayOfMonth));
                }
            }
        }, 2000, 0, 1);
    }

    /** month is 1 to 12. */
    public void setDefaultDate(int year, int month, int day) {
        // This converts the one-based month back, so a month of 12 becomes platform month 11.
        dialog.updateDate(year, month - 1, day);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
