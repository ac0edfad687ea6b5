/*
 * A centred progress dialog inflated from customprogressdialog. createDialog sets up the layout;
 * setLoadingText then changes the message line.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * Loading animation dialog with a line of text.
 */
public class LoadingView extends Dialog {

    public LoadingView(Context context) {
        super(context);
    }

    public static LoadingView createDialog(Context context) {
        LoadingView loadingView = new LoadingView(context);
        loadingView.setContentView(R.layout.customprogressdialog);
        // Gravity is set through the window attributes so the dialog sits in the middle of the
        // screen.
        loadingView.getWindow().getAttributes().gravity = Gravity.CENTER;
        return loadingView;
    }

    public void setLoadingText(String text) {
        TextView message = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // The view is null if the dialog was built with the constructor instead of createDialog;
        // the text is then quietly skipped.
        if (message != null) {
            message.setText(text);
        }
    }
}
