package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Offers to download the coming parts for reading ahead: a title, a message, and a button that runs
 * the given listener (the dialog stays open until the caller dismisses it).
 */
public class PrestReadDialog extends Dialog {

    private final String title;
    private final String message;
    private final View.OnClickListener confirmListener;

    public PrestReadDialog(Context context, String title, String message, View.OnClickListener confirmListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        content.addView(messageView);
        Button confirmButton = new Button(getContext());
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(confirmListener);
        content.addView(confirmButton);
        setContentView(content);
    }
}
