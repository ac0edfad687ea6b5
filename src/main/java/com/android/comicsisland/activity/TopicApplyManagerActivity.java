/*
 * Shows a form for applying to one of two manager roles of a topic and submits it, with the role
 * chosen by the "roletype" intent extra ("1" or any other non-empty value). onCreate reads the
 * extras and closes at once if roletype is empty. initViews then sets the role-specific titles,
 * and loadApplyInfo fetches the matching requirement and power texts from the server. Tapping the
 * right button checks login and both input fields before calling ApiClient.applyTopicManager.
 * roleType is read by every one of these steps, so it must be set before initViews runs.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class TopicApplyManagerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleView;
    private TextView powerTitleView;
    private TextView rightButton;

    private TextView topicTextView;
    private TextView conditionTextView;
    private TextView powerTextView;
    private EditText qqEdit;
    private EditText timeEdit;

    private String roleType;
    private String topicName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_apply);

        // roletype drives every role-dependent text and is sent back as the apply type; without it
        // the screen has nothing to show, so it finishes before any view is looked up.
        roleType = this.getIntent().getStringExtra("roletype");
        if (TextUtils.isEmpty(roleType)) {
            finish();
            return;
        }
        // topicName may be absent; a null value is shown and sent as it is, with no check.
        topicName = this.getIntent().getStringExtra("topicName");

        initViews();
        loadApplyInfo();
    }

    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.back);
        backIcon.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        // Only the exact value "1" selects the first title and power caption; any other roletype,
        // such as "2", gets the second pair.
        titleView.setText(roleType.equals("1") ? "申请成为教主" : "申请成为护法");
        powerTitleView = (TextView) findViewById(R.id.text2);
        powerTitleView.setText(roleType.equals("1") ? "教主权限" : "护法权限");

        rightButton = (TextView) findViewById(R.id.btnRight_tv);
        rightButton.setOnClickListener(this);

        topicTextView = (TextView) findViewById(R.id.topic_text);
        topicTextView.setText(topicName);
        conditionTextView = (TextView) findViewById(R.id.condition_text);
        powerTextView = (TextView) findViewById(R.id.power_text);
        qqEdit = (EditText) findViewById(R.id.qq_edit);
        timeEdit = (EditText) findViewById(R.id.time_edit);
    }

    /**
     * Fills the condition and power texts from the "info" object of the reply, reading
     * "masterrequirement"/"masterrole" when roleType is "1" and "adminrequirement"/"adminrole"
     * otherwise. A null reply, a non-200 code, an exception or a network failure leaves both texts
     * as the layout set them.
     */
    private void loadApplyInfo() {
        ApiClient.getTopicManagerInfo(TopicApplyManagerActivity.this, new ResponseCallback() {
            @Override
            public void onResponseSuc(String responseInfo) {
                try {
                    if (responseInfo != null) {
                        String code = CommonUtils.getJsonValue(responseInfo, "code");
                        if (code.equals("200")) {
                            String info = CommonUtils.getJsonValue(responseInfo, "info");

                            if (roleType.equals("1")) {
                                conditionTextView.setText(CommonUtils.getJsonValue(info, "masterrequirement"));
                                powerTextView.setText(CommonUtils.getJsonValue(info, "masterrole"));
                            } else {
                                conditionTextView.setText(CommonUtils.getJsonValue(info, "adminrequirement"));
                                powerTextView.setText(CommonUtils.getJsonValue(info, "adminrole"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            TopicApplyManagerActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the back icon and the submit button; every way out, including the early returns,
     * calls onClickEventExit to pair the onClickEventEnter at the top.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.btnRight_tv:
                // A user with no uid is sent to the login screen instead of submitting; this form
                // stays open underneath, so they can submit after coming back.
                if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                String qq = qqEdit.getText().toString();
                String time = timeEdit.getText().toString();

                // Both fields are required; TextUtils.isEmpty only tests for null or length zero,
                // so text made only of spaces still passes.
                if (TextUtils.isEmpty(qq) || TextUtils.isEmpty(time)) {
                    ToastUtils.show(this, "资料不能为空");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // The role being applied for is sent unchanged as the apply type, so "1" and "2"
                // reach the server as given by the caller.
                String applyType = roleType;

                ApiClient.applyTopicManager(TopicApplyManagerActivity.this, qq, topicName, time,
                        applyType, new ResponseCallback() {
                            @Override
                            public void onResponseSuc(String responseInfo) {
                                try {
                                    String code = CommonUtils.getJsonValue(responseInfo, "code");
                                    // Only a "200" code shows the confirmation toast and closes
                                    // the form; any other code, a parse exception or a network
                                    // failure leaves the fields filled with no message, so the
                                    // user can tap again.
                                    if (code.equals("200")) {
                                        ToastUtils.show(TopicApplyManagerActivity.this, "提交成功，审核通过后官娘会联系你");
                                        TopicApplyManagerActivity.this.finish();
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onResponseFail(Throwable error, String content) {

                            }
                        });
                break;

            default:
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
