/*
 * Shows the cumulative sign-in reward with up to two gift lines and one button. The setters only
 * store values, and onCreate applies them once when the dialog is first created. Setters therefore
 * have to be called before the first show, because later calls never reach the views. A gift left
 * null or empty hides its line. A null listener leaves the button without a handler, and an empty
 * button text keeps the layout's own label.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * 累积签到得大礼弹出层
 */
public class SignBigGiftDialog extends Dialog {
    private TextView text_Btn;
    private String btnText;
    private View.OnClickListener listener;
    private TextView text_gift1;
    private TextView text_gift2;
    private String gift1;
    private String gift2;

    public SignBigGiftDialog(Context context) {
        super(context, R.style.CommonDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_sign_big_gift);
        text_gift1= (TextView) findViewById(R.id.gift1);
        text_gift2= (TextView) findViewById(R.id.gift2);
        text_Btn = (TextView) findViewById(R.id.tvBigGiftDialog_know);

        // A null or empty gift uses GONE, not INVISIBLE, so the line takes no space; setting only
        // gift1, for example, shows a single line.
        if (!TextUtils.isEmpty(gift1)){
            text_gift1.setVisibility(View.VISIBLE);
            text_gift1.setText(gift1);
        }else{
            text_gift1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gift2)){
            text_gift2.setVisibility(View.VISIBLE);
            text_gift2.setText(gift2);
        }else{
            text_gift2.setVisibility(View.GONE);
        }
        if (listener != null) {
            text_Btn.setOnClickListener(listener);
        }
        if (!TextUtils.isEmpty(btnText)) {
            text_Btn.setText(btnText);
        }
    }

    /**
     * Stored and attached in onCreate, so it takes effect only if set before the dialog is
     * created.
     */
    public void setOnBtnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    public void setGift1(String gift) {
        this.gift1 = gift;
    }
    public void setGift2(String gift){
        this.gift2 = gift;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

}
