/*
 * Logs a user in with a phone number and a verification code. Requesting a code first checks for
 * an 11-character number, then sends the code and checks whether the number already has an
 * account, as two separate requests. The send response is kept in preferences and read back as an
 * extra argument of the login call. A successful login is stored in preferences, starts the
 * award-task request and hands the info JSON to IdentityVerifier, whose success callback returns
 * RESULT_OK and closes the screen. The isFromFirst extra decides whether each step is also
 * reported through EventReporter.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.AwardTaskInfoBean;
import com.android.comicsisland.bean.CheckBean;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NewUserUtils;
import com.android.comicsisland.utils.SendCodeTimer;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

/**
 * 手机验证码登录界面
 */
@NBSInstrumented
public class FreePasswordLoginActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Built with the get-code view, a 60 000 ms total and 1 000 ms steps (sixty ticks); start() is
     * called only from a successful code send, never on failure.
     */
    SendCodeTimer codeTimer;
    /**
     * 验证码
     */
    private TextView codeInput;
    /**
     * 手机号
     */
    private EditText phoneInput;
    /**
     * Set from the phone check response. It stays false if the check fails, returns no bean, or
     * has not answered before login succeeds, and the login success path then treats the number as
     * new for task 2008.
     */
    private boolean isPhoneRegistered;
    /**
     * Opened in onCreate and handed to IdentityVerifier after a successful login.
     */
    private DatabaseHelper sessionManager;
    /**
     * Number captured when a code is requested, not when logging in; IdentityVerifier.verify
     * receives this value, so it is null if no code was requested in this instance.
     */
    private String phone;
    private TextView protocolText;
    /**
     * From the isFromFirst intent extra, default false; gates every EventReporter call on this
     * screen.
     */
    private boolean isFromFirst;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = DatabaseHelper.getInstance(this);
        sessionManager.open();
        setContentView(R.layout.activity_free_password_login2);
        findViewById(R.id.free_pwd_back).setOnClickListener(this);
        findViewById(R.id.free_login).setOnClickListener(this);
        findViewById(R.id.freeLayout).setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.edit_phone);
        TextView getCode = (TextView) findViewById(R.id.get_phone_code);
        codeInput = (TextView)findViewById(R.id.edit_code);
        getCode.setOnClickListener(this);
        codeTimer = new SendCodeTimer(getCode, 60000, 1000);

        protocolText = (TextView) findViewById(R.id.tv_user_protocol);
        // A transparent highlight hides the colour shown while a link in the protocol text is
        // pressed.
        protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        protocolText.setClickable(true);
        String protocolStr = "";
        SpannableString protocolStringSpan = new SpannableString(protocolStr);
        // Each of the two links gets three spans over one range: a ProtocolSpan whose type (1 or
        // 2) selects the page it opens, a text colour and a background colour.
        protocolStringSpan.setSpan(new ProtocolSpan(1),7,13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolStringSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.user_protocol_color)),7,13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolStringSpan.setSpan(new BackgroundColorSpan(Color.parseColor("")),7,13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolStringSpan.setSpan(new ProtocolSpan(2),14,20,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolStringSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.user_protocol_color)),14,20,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolStringSpan.setSpan(new BackgroundColorSpan(Color.parseColor("")),14,20,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(protocolStringSpan);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach
        // ProtocolSpan.onClick.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());

        isFromFirst = getIntent().getBooleanExtra("isFromFirst",false);
        if(isFromFirst){
            EventReporter.reportLoginPageShown(this, "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the event, so no result is set and the
        // super class never sees the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freeLayout:
                KeyboardUtils.hideKeyboard(this);
                break;
            case R.id.get_phone_code:
                MobclickAgent.onEvent(this, "", "");
                phone = phoneInput.getText().toString();
                // Only presence and length are checked: 12 digits fail, while any 11 characters
                // pass.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号不能为空");
                    return;
                } else if (phone.length() != 11) {
                    ToastUtils.showToast(this, "手机号格式不对");
                    return;
                } else {
                    // Both requests go out at once with no ordering between them, so the send and
                    // the registration check complete independently.
                    sendVerificationCode(phone);
                    checkPhoneExists(phone);
                }
                break;
            case R.id.free_login:
                MobclickAgent.onEvent(this, "", "");
                String code = codeInput.getText().toString();
                String mobile = phoneInput.getText().toString();
                // Same rule as for requesting a code: an empty field or any length other than 11
                // is rejected. This reads the field's current text, which may differ from the
                // number a code was sent to.
                if (TextUtils.isEmpty(mobile)
                        || (!TextUtils.isEmpty(mobile) && mobile.length() != 11)) {
                    ToastUtils.showToast(this, "请输入正确的11位手机号码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(this, "验证码不能为空");
                    return;
                }
                // Reads the value sendVerificationCode stored from its response, using the same
                // preference file and key; if no send succeeded in this session, whatever an
                // earlier send stored, or the default, is used.
                String pTime = SpUtils.getString(this, "com.android.comicsisland", "", "");
                loginWithCode(code, mobile, pTime);
                break;
            case R.id.tv_user_protocol:
                MobclickAgent.onEvent(this, "", "");
                startActivity(new Intent(this, WebViewActivity.class).putExtra("contenturl", "https://m.comics.example/h5/protocol.html").putExtra("title",""));
                break;
            case R.id.free_pwd_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * dm is the code and payNumber the mobile number, which is passed twice along with pTime,
     * channel and device ids. Success always goes on to handleLoginResponse, which dismisses the
     * progress; failure dismisses it here.
     */
    private void loginWithCode(String dm, String payNumber, String pTime) {
        if (CommonUtils.isNetworkAvailable(this)) {
            showProgress();
            ApiClient.loginByCode(this, "", payNumber, payNumber, "", dm, pTime, ChannelUtils.getChannel(this), DeviceUtils.getDeviceId(this), DeviceUtils.getAndroidId(this), new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String response) {
                    try {
                        String code = CommonUtils.getJsonValue(response, "code");
                        // 822 and 824 get fixed tips and any other non-200 code shows the server's
                        // code_msg; a parse error is ignored. handleLoginResponse runs whatever
                        // the code was and acts only if info is present.
                        if (TextUtils.equals("822", code)) {
                            showTip("", 0);
                        } else if (TextUtils.equals("824", code)) {
                            showTip("", 0);
                        } else if (!TextUtils.equals("200", code)) {
                            showTip(CommonUtils.getJsonValue(response, "code_msg"), 0);
                        }
                    } catch (Exception e) {
                    }

                    handleLoginResponse(response);
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    dismissProgress();
                    if (isFromFirst){
                        // When the server gave no content, the login_fail string is reported
                        // instead.
                        String message =  TextUtils.isEmpty(content)? getString(R.string.login_fail):content;
                        EventReporter.reportLoginFailed(FreePasswordLoginActivity.this, "", null, "", "",message);
                    }
                }
            });
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.net_connect_fail));
        }
    }

    /**
     * Records whether the number already has an account; a failed call or a null bean leaves
     * isPhoneRegistered unchanged.
     */
    private void checkPhoneExists(String mobile) {
        if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.checkPhone(this, mobile, new ResponseCallback2(this) {
                @Override
                public void onResponseSuc(String response) {
                    CheckBean checkBean = JsonParser.parseObject(response, CheckBean.class);
                    if (checkBean != null) {
                        isPhoneRegistered = checkBean.info.isexist;
                    }
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                }
            });
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.net_connect_fail));
        }
    }

    /**
     * Runs for every successful HTTP response, so the progress is dismissed here. With a blank
     * info nothing is stored and the screen stays open. Any exception is printed and the screen
     * also stays open.
     */
    private void handleLoginResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                //进行登录处理
                dismissProgress();
                String info = CommonUtils.getJsonValue(response, "info");
                if (!CommonUtils.isBlank(info)) {
                    String logintoken = CommonUtils.getJsonValue(info, "logintoken");
                    String userid = CommonUtils.getJsonValue(info, "");
                    saveString("logintoken", logintoken);
                    // Saved as true when info carries no phonenumber value.
                    saveBoolean("has_not_mobile_identity", TextUtils.isEmpty(CommonUtils.getJsonValue(info, "phonenumber")));
                    // Combines the new user id with the screenname already in AppConfig.userInfo,
                    // which this method does not update.
                    saveString("rotateArgs", "userid=" + userid + "&screenname=" + AppConfig.userInfo.screenname);
                    saveString("mobile", CommonUtils.getJsonValue(info, "mobile"));
                    saveString("isPasswordSet", CommonUtils.getJsonValue(info, "isPasswordSet"));

                    //登陆成功 请求赠送任务
                    requestAwardTasks(userid);
                    // Only the exact string true marks a new user, who is then stored as user type
                    // 2.
                    String isNew = CommonUtils.getJsonValue(info, "isNew");
                    if (isNew != null && isNew.equals("true")) {
                        NewUserUtils.setUserType(this, "2");
                    }
                    // Path is the stored DownloadPath plus LoginActivity.LOCAL_LOGIN_SUFFIX; this
                    // file is deleted after each login response that carries info.
                    String filePath = SpUtils.getString(this, "DownloadPath", "path", "") + LoginActivity.LOCAL_LOGIN_SUFFIX;
                    CommonUtils.deleteFile(filePath);
                    // Without a user id the flow stops here: no uid is set, no verification runs
                    // and no result is returned.
                    if (!TextUtils.isEmpty(userid)) {
                        AppConfig.userInfo.uid = userid;
                        IdentityVerifier identityVerifier = new IdentityVerifier(FreePasswordLoginActivity.this, sessionManager, new IdentityVerifier.LoginSuccessListener() {
                            @Override
                            public void onSuccess() {
                                if(isFromFirst){
                                    EventReporter.reportLoginSucceeded(FreePasswordLoginActivity.this, "", null, "", "");
                                }
                                // Task 2008 is finished only for a number the check did not report
                                // as existing, and only if FollowUtils allows it for this uid.
                                if (!isPhoneRegistered && FollowUtils.canFinishTask(FreePasswordLoginActivity.this, AppConfig.userInfo.uid, "2008")) {
                                    FollowUtils.finishTask(FreePasswordLoginActivity.this, AppConfig.userInfo.uid, "2008");
                                }

                                // Returns RESULT_OK with an empty intent to the caller before
                                // closing.
                                setResult(Activity.RESULT_OK, new Intent());
                                finish();
                            }
                        });
                        // Passes the number captured when the code was requested, not the login
                        // field.
                        identityVerifier.verify(info, phone);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent as the task type of submitted award tasks and also matched as a request code in
     * onActivityResult.
     */
    private static final int AWARD_TASK_TYPE = 4;

    /**
     * payNumber is the user id here. Every normal task whose jsonvalue is 2008 is submitted with
     * its own request; a non-200 code, a null bean or an empty list submits nothing.
     */
    private void requestAwardTasks(final String payNumber) {
        ApiClient.getAwardTasks(this, payNumber, new ResponseCallback2(FreePasswordLoginActivity.this) {
            @Override
            public void onResponseSuc(String content) {
                String code = CommonUtils.getJsonValue(content, "code");
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonValue(content, "info");
                    AwardTaskInfoBean awardTaskInfoBean = JsonParser.parseObject(info, AwardTaskInfoBean.class);
                    if (null != awardTaskInfoBean) {
                        if (awardTaskInfoBean.getNormaltask() != null && awardTaskInfoBean.getNormaltask().size() > 0) {
                            for (ExtraAwardTaskBean extraAwardTaskBean : awardTaskInfoBean.getNormaltask()) {
                                if (TextUtils.equals("2008", extraAwardTaskBean.getJsonvalue())) {
                                    submitAwardTask(extraAwardTaskBean, AWARD_TASK_TYPE, payNumber);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    /**
     * Sends the task's id, pre-task id, jsonvalue and type, plus taskType as a string (4 when
     * called from requestAwardTasks); the outcome is not handled.
     */
    public void submitAwardTask(ExtraAwardTaskBean extraAwardTaskBean, final int taskType, String uid) {
        ApiClient.submitAwardTask(this, uid, extraAwardTaskBean.getId(), extraAwardTaskBean.getPreTaskId(), extraAwardTaskBean.getJsonvalue(), extraAwardTaskBean.getType(), String.valueOf(taskType), new ResponseCallback2(FreePasswordLoginActivity.this) {
            @Override
            public void onResponseSuc(String content) {

            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens without data. Request 0 stores the returned signature, request 4
        // (AWARD_TASK_TYPE) returns RESULT_OK and closes, and other codes are ignored.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    AppConfig.userInfo.signatures = data.getStringExtra("signature");
                    break;
                case AWARD_TASK_TYPE:
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                    break;
            }
        }
    }
    /**
     * On success, starts the countdown, stores the nested value from info for the login call and
     * reports the send. On failure, a 410 code shows an invalid-number tip and the countdown stays
     * idle, so the user can ask again.
     */
    private void sendVerificationCode(final String payNumber) {
        if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.sendVerifyCode(this, payNumber, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    codeTimer.start();
                   String info = JsonUtils.getString(JsonUtils.getString(response, "info"),"");
                    SpUtils.putString(FreePasswordLoginActivity.this, "com.android.comicsisland", "", info);
                    ToastUtils.showToast(FreePasswordLoginActivity.this, "验证码发送成功");
                    if (isFromFirst){
                        EventReporter.reportCodeSent(FreePasswordLoginActivity.this, "", null, payNumber);
                    }
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    String code = JsonUtils.getString(content, "code");
                    if (!TextUtils.isEmpty(code) && code.equals("410")) {
                        showTip("输入的手机号码无效", 0);
                    }
                }
            });
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.net_connect_fail));
        }
    }

   @NBSInstrumented
   public class ProtocolSpan extends ClickableSpan implements View.OnClickListener {
        private int linkType = 1;

        public ProtocolSpan(int type) {
            linkType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("");
        }

        @Override
        public void onClick(View view) {
            if (linkType == 1) {
                MobclickAgent.onEvent(FreePasswordLoginActivity.this, "", "");
               startActivity(new Intent(FreePasswordLoginActivity.this, WebViewActivity.class).putExtra("contenturl", "https://m.comics.example/h5/protocol.html").putExtra("title",""));
            } else if (linkType == 2) {
                startActivity(new Intent(FreePasswordLoginActivity.this, WebViewActivity.class).putExtra("contenturl", "https://m.comics.example/h5/protocol-private.html").putExtra("title",""));
            }
        }
    }
}
