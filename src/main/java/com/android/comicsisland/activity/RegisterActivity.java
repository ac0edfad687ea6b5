/*
 * Collects an email, password and password confirmation, checks them locally, posts a registration
 * request, and hands the result back to the calling screen. A click on the register button runs
 * validateInput, which stores the trimmed inputs in fields. Only if it passes does attemptRegister
 * send them as JSON. onResponse reads the server code and, on success, returnResult puts the
 * account data into the result intent and closes the screen. The back key and the login link both
 * simply close the screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
@NBSInstrumented
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText postBox2Register, password2Register, passwordAgain2Register;
    /**
     * Set by validateInput and read later by attemptRegister and returnResult, so they always hold
     * the values from the last validation run.
     */
    private String email, password, passwordAgain;
    private Button imRegister;
    private ImageView top_image;
    private TextView Login;

    /**
     * 邮箱地址正则公式
     */
    private String emailPattern = "^[a-z0-9A-Z]+([._\\-]*[a-z0-9A-Z])*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * 密码正则公式
     */
    private String passwordPattern = "^[a-zA-Z0-9]{6,16}$";

    /**
     * Sent as profile_image_url in every registration request.
     */
    private String defaultAvatarUrl = "http://ww2.sinaimg.cn/small/79b026b7gw1f1ywsobwubj2084084jrm.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Keeps the keyboard hidden when the screen opens, and resizes the window when the
        // keyboard appears so the fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViews();
    }

    /**
     * 初始化控件实例
     */
    public void initViews() {
        top_image = (ImageView) findViewById(R.id.top_image);
        postBox2Register = (EditText) findViewById(R.id.edit_postbox);
        password2Register = (EditText) findViewById(R.id.edit_password);
        // Shows a different header image while the password field has focus and restores the
        // registration image when focus leaves it.
        password2Register.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    top_image.setBackgroundResource(R.drawable.login_bg_pic);
                } else {
                    top_image.setBackgroundResource(R.drawable.pic_regist);
                }
            }
        });
        passwordAgain2Register = (EditText) findViewById(R.id.edit_password_again);
        imRegister = (Button) findViewById(R.id.btn_register);
        Login = (TextView) findViewById(R.id.login);
        imRegister.setOnClickListener(this);
        Login.setOnClickListener(this);
    }

    /**
     * 验证输入合法性
     */
    private boolean validateInput() {
        // Checks run in a fixed order and stop at the first failure, each with its own toast;
        // result turns true only when every check passes.
        boolean result = false;
        email = postBox2Register.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            // 邮箱不能为空
            showToast(getString(R.string.postbox_empty));
        } else if (email.length() > 32) {
            // 邮箱长度不能超过32位
            showToast(getString(R.string.postbox_not_over_32));
        } else {
            boolean isValidEmail = Pattern.compile(emailPattern).matcher(email)
                    .matches();
            // 邮箱不符合规则
            if (!isValidEmail) {
                showToast(getString(R.string.postbox_rule));
            } else {
                password = password2Register.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    // 密码不能为空
                    showToast(getString(R.string.password_empty));
                } else {
                    // Allows 6 to 16 ASCII letters or digits after trimming, so "abc12" is too
                    // short and "abc_123" fails on the underscore.
                    boolean isValidPwd = Pattern.compile(passwordPattern)
                            .matcher(password).matches();
                    // 不符合密码规则
                    if (!isValidPwd) {
                        showToast(getString(R.string.password_rule));
                    } else {
                        passwordAgain = passwordAgain2Register.getText().toString().trim();
                        if (TextUtils.isEmpty(passwordAgain)) {
                            // 再次输入密码不能为空
                            showToast(getString(R.string.password_again));
                        } else {
                            // Exact, case-sensitive comparison of the two trimmed strings.
                            if (passwordAgain.equals(password)) {
                                result = true;
                            } else {
                                // 密码不一致
                                showToast(getString(R.string.twi_password_differ));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 注册账号
     */
    private void attemptRegister() {
        // Depends on validateInput having just filled email and password. When offline, only a
        // toast is shown and nothing is sent.
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", 1);
                jsonObject.put("email", email);
                jsonObject.put("lastlogindevicename", DeviceUtils.getDeviceName(this));
                jsonObject.put("lastloginsystemversion", DeviceUtils.getSystemVersion(this));
                jsonObject.put("password", password);
                jsonObject.put("screen_name", email.split("@")[0]);
                // 设置默认用户头像
                jsonObject.put("profile_image_url", defaultAvatarUrl);
                jsonObject.put("cppromoteinforid", ChannelUtils.getPromoteInfoId(this));
                // The request id 16 is passed along, but onResponse handles every reply the same
                // way without checking the id.
                postRequest(AppConfig.serverUrl + AppConfig.registerPath, NBSJSONObjectInstrumentation.toString(jsonObject), true, 16);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 网络不可用
            String mess = getString(R.string.detail_net_error);
            showToast(mess);
        }
    }

    /**
     * 请求返回结果处理
     */
    @Override
    protected void onResponse(String result, int id) {
        super.onResponse(result, id);
        // An empty body is treated like a server failure.
        if (TextUtils.isEmpty(result)) {
            showMessage("亲！服务器出问题了，请稍后再试！", 0);
        } else {
            try {
                String code = CommonUtils.getJsonString(result, "code");
                // "200" with a non-empty info object completes registration. "820" means the email
                // is taken. Any other code shows the generic server error. A "200" with empty info
                // leaves the screen unchanged.
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonString(result, "info");
                    if(!CommonUtils.isEmpty(info))
                    {String discusscount = CommonUtils.getJsonString(info, "discusscount");
                    String logintoken = CommonUtils.getJsonString(info, "logintoken");
                    String id1 = CommonUtils.getJsonString(info, "id");
                    // An account id of "1" triggers one extra analytics event before the normal
                    // registration-count event.
                    if(TextUtils.equals(id1, "1")){
                        MobclickAgent.onEvent(this,"loginuserid","userid is 1");
                    }
                    MobclickAgent.onEvent(this, "Register_Stick", getResources().getString(R.string.mailbox_register_count));
                    showToast(getString(R.string.register_success));
                    returnResult(discusscount, logintoken, id1);}
                } else if ("820".equals(code)) {
                    // 邮箱已存在
                    showMessage(getString(R.string.postbox_already_exist), 0);
                } else {
                    showMessage("亲！服务器出问题了，请稍后再试！", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回注册结果
     */
    private void returnResult(String discusscount, String logintoken, String id) {
        // Result code 1 and flag "register" let the caller tell this result apart. The caller also
        // receives the credentials, so it can use them together with the returned token and id.
        Intent intent = new Intent();
        intent.putExtra("postBox", email);
        intent.putExtra("password", password);
        intent.putExtra("discusscount", discusscount);
        intent.putExtra("logintoken", logintoken);
        intent.putExtra("id", id);
        intent.putExtra("flag", "register");
        this.setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Both back and loginLayout hide the keyboard through the password field, but only back
        // also closes the screen. The login link closes the screen without touching the keyboard.
        switch (v.getId()) {
            case R.id.back:
                // 隐藏软键盘
                KeyboardUtils.hideKeyboard(this.password2Register,this);
                finish();
                break;
            case R.id.loginLayout:
                // 隐藏软键盘
                KeyboardUtils.hideKeyboard(this.password2Register,this);
                break;
            case R.id.login:
                finish();
                break;
            case R.id.btn_register:
                // Registration is attempted only after every input check passes.
                if (validateInput()) {
                    attemptRegister();
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only back is consumed, closing the screen; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
