/*
 * Collects a phone number, checks that it is non-empty and exactly 11 characters after trimming,
 * and on success posts a PhoneNumberBean tagged with SMS_INPUT_PHONE_NUMBER to the default
 * EventBus, then closes. Invalid input shows a toast and keeps the screen open. No activity result
 * is set, so receivers must subscribe to the bus and check the flag.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.bean.PhoneNumberBean;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 文 件 名: SMSActivity
 * 功    能: 输入手机号短信购买界面
 */
@NBSInstrumented
public class SMSActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView, nextView;
    private EditText inputView;
    /**
     * Flag stored in the posted bean so that subscribers can tell this event apart from other
     * PhoneNumberBean posts.
     */
    public static final String SMS_INPUT_PHONE_NUMBER = "sms_input_phone_number";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        nextView = (TextView) findViewById(R.id.next);
        inputView = (EditText) findViewById(R.id.input);

        titleView.setText(getString(R.string.sms_buy));

        nextView.setOnClickListener(this);
    }

    /**
     * Returns the trimmed text, or "" after showing a toast when the text is empty or not 11
     * characters long. For example, " 1380013800 " trims to 10 characters and yields "". Callers
     * treat "" as a rejection.
     */
    private String getInputPhoneNumber() {
        String phone = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, getString(R.string.mobile_not_null));
            return "";
        } else if (phone.length() != 11) {
            ToastUtils.showToast(this, getString(R.string.input_right_mobile));
            return "";
        }
        return phone;
    }

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 友盟统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                String phone = getInputPhoneNumber();
                // An empty value means validation has already shown its toast, so nothing is
                // posted and the screen stays open.
                if (!TextUtils.isEmpty(phone)) {
                    PhoneNumberBean phoneNumberBean = new PhoneNumberBean();
                    phoneNumberBean.flag = SMS_INPUT_PHONE_NUMBER;
                    phoneNumberBean.phoneNumber = phone;
                    EventBus.getDefault().post(phoneNumberBean);
                    // The activity closes only after a number has been posted.
                    finish();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
