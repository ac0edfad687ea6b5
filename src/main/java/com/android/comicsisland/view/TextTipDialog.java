/*
 * A two-button question dialog whose views are found once, in the constructor, from
 * dialog_text_tip. Because of that, the setters work before or after show(). Neither button closes
 * the dialog by itself; the caller's listeners decide that.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * A question with a title, a text and two buttons (confirm and cancel), each with its own listener.
 */
public class TextTipDialog extends Dialog {

    private final TextView titleView;
    private final TextView contentView;
    private final TextView okButton;
    private final TextView cancelButton;

    public TextTipDialog(Context context) {
        // CommonDialog is the theme passed to the dialog.
        super(context, R.style.CommonDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_tip, null);
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);
        okButton = (TextView) view.findViewById(R.id.ok);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        setContentView(view);
    }

    /**
     * This overload takes a String, so a call with any other CharSequence goes to Dialog.setTitle
     * and sets the window title instead of the title view.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setOkBtnText(String text) {
        okButton.setText(text);
    }

    public void setCancelBtnText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Replaces any earlier listener on the button; to close the dialog, the listener must call
     * dismiss() itself.
     */
    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
