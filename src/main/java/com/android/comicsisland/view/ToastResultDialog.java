/*
 * Shows a single message with one confirm button. The text and click listener are taken at
 * construction and applied in onCreate, when the dialog is first shown.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

public class ToastResultDialog extends Dialog {

    //弹窗消息提示
    private String message;
    //确定点击事件
    private View.OnClickListener onClickListener;

    /**
     * 系统弹窗提示
     * @param context
     * @param message 提示内容
     * @param onClickListener 确定监听
     */
    public ToastResultDialog(Context context ,String message,View.OnClickListener onClickListener){
        super(context, R.style.CommonDialog);
        this.message=message;
        this.onClickListener=onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message and sure views are looked up only after this call sets the layout.
        setContentView(R.layout.dialog_toast_result_layout);
        ((TextView) findViewById(R.id.message)).setText(message);
        ((TextView) findViewById(R.id.sure)).setOnClickListener(onClickListener);
    }
}
