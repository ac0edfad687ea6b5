/*
 * Shows a login prompt with confirm and cancel buttons. The content is inflated in the
 * constructor, so both listeners can be set right after construction and before the dialog is
 * shown.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.comicsisland.activity.R;

public class ToastLoginDialog extends Dialog {

    private Button btnOK; //确定按钮
    private Button cancle; //取消按钮

    public ToastLoginDialog(Context context) {
        super(context, R.style.CommonDialog);
        // Building the view here, not in onCreate, makes the buttons exist as soon as the
        // constructor returns.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化ui
     */
    private void initView(){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check_login_toast,null);
        btnOK = (Button) v.findViewById(R.id.check);
        cancle = (Button) v.findViewById(R.id.cancle);
        super.setContentView(v);
    }

    /**
     * 确定按钮设置监听
     */
    public void setOnOkListener(View.OnClickListener listener) {
        // The null check covers a layout without the button id; the listener is then dropped.
        if(btnOK != null) btnOK.setOnClickListener(listener);
    }

    /**
     * 取消按钮设置监听
     */
    public void setOnCanListener(View.OnClickListener listener) {
        if(cancle != null) cancle.setOnClickListener(listener);
    }
}
