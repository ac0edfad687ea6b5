/*
 * Shows a task-award dialog with a title, gift text, validity text and one button. The setters
 * only store values, and onCreate copies them into the views, so they must be called before the
 * dialog is first shown. Empty values keep the layout's default text.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

public class TaskAwardDialog extends Dialog {

    private View rootView;
    private TextView text_title;
    private TextView text_gift;
    private TextView text_validDate;
    private TextView text_Btn;

    private View.OnClickListener listener;
    private String title;
    private String gift;
    private String validDate;
    private String btnText;
    private int state;

    public static final int SHARE_SUC = 2;

    public TaskAwardDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_task_award);

        rootView = findViewById(R.id.taskAward_rootView);
        text_title = (TextView) findViewById(R.id.taskAward_title);
        text_gift = (TextView) findViewById(R.id.taskAward_gift);
        text_validDate = (TextView) findViewById(R.id.taskAward_validDate);
        text_Btn = (TextView) findViewById(R.id.taskAward_btn);
        if (!TextUtils.isEmpty(title)) {
            text_title.setText(title);
        }
        if (!TextUtils.isEmpty(gift)) {
            text_gift.setText(gift);
        }

        if (!TextUtils.isEmpty(validDate)) {
            text_validDate.setText(validDate);
        }
        if (!TextUtils.isEmpty(btnText)) {
            text_Btn.setText(btnText);
        }
        // The listener is attached only at creation; calling setOnBtnClickListener after the
        // dialog is shown does not reach the button.
        if (listener != null) {
            text_Btn.setOnClickListener(listener);
        }
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence). A String argument binds here and only stores the
     * text for onCreate, leaving the window title untouched.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setState(int state) {
        this.state = state;
    }
}
