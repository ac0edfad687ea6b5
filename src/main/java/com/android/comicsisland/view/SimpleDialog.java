/*
 * Shows a dialog with a title, a message and one button. The setters store values, and onCreate
 * applies each text only when it is non-empty, otherwise the layout default stays. Unlike
 * SignInDialog, the listener here is attached whenever it is non-null, whether or not button text
 * was given. All setters must be called before creation to take effect.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

public class SimpleDialog extends Dialog {
    private TextView text_Btn;
    private String btnText;
    private View.OnClickListener listener;
    private TextView text_title;
    private String title;
    private TextView txtMessage;
    private String message;
    public static final int SHARE_SUC = 2;
    private int state;

    public SimpleDialog(Context context) {
        super(context, R.style.CommonDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_dialog_dialog);
        text_title = (TextView) findViewById(R.id.text_simpledialog_title);
        text_Btn = (TextView) findViewById(R.id.text_simpledialog_ok);
        txtMessage = (TextView) findViewById(R.id.text_simpledialog_content);
        if (!TextUtils.isEmpty(title)) {
            text_title.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            txtMessage.setText(message);
        }
        if (!TextUtils.isEmpty(btnText)) {
            text_Btn.setText(btnText);
        }
        // Attached even when btnText is empty, so the layout's default button still runs the
        // caller's handler.
        if (listener != null) {
            text_Btn.setOnClickListener(listener);
        }
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence) and stores text for the custom
     * title view without changing the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Despite its name, this fills the message body shown in the content text view.
     */
    public void setGift(String gift) {
        this.message = gift;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setState(int state) {
        this.state = state;
    }
}
